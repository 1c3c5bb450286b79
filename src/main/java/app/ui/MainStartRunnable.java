package app.ui;

import com.torrenia.mobility.levmobility.LevActivity_Main;

public class MainStartRunnable implements Runnable {

    public final LevActivity_Main main;
    public final String tag;

    public MainStartRunnable(LevActivity_Main main, String tag) {
        this.main = main;
        this.tag = tag;
    }

    @Override
    public void run() {
        // started is set only after attachViews succeeds. If attachViews throws, started stays
        // unchanged and refresh is skipped.
        try {
            main.attachViews(null);
            main.app.started = true;
            main.refresh();
        } catch (Exception e) {
            main.app.logError(tag.concat("vroot.post.run: "), e, null);
        }
    }

}
