package app.ui;

import com.torrenia.mobility.levmobility.LevActivityFrag_Iab;

/** Runs on the purchase screen's handler after a consume answer: the screen is ready again. */
public class ConsumeFinishedRunnable implements Runnable {

    public final LevActivityFrag_Iab fragment;

    public ConsumeFinishedRunnable(LevActivityFrag_Iab fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setProgressVisible(false);
        fragment.updateButtons();
    }
}
