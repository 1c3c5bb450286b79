package app.ui;

import com.torrenia.mobility.levmobility.LevActivityFrag_Iab;

/**
 * Runs on the purchase screen's handler once a purchase was consumed: the credit it bought is
 * the server's to record, so the groups are synced again.
 */
public class ConsumeSucceededRunnable implements Runnable {

    public final LevActivityFrag_Iab fragment;

    public ConsumeSucceededRunnable(LevActivityFrag_Iab fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.app.syncTask != null) fragment.app.syncTask.sync(true);
        fragment.updateViews();
    }
}
