/*
 * Runnable tied to a page fragment; when run, it reads the main activity from the fragment's
 * application object into a local variable.
 */
package app.ui;

import com.torrenia.mobility.levmobility.LevActivity_Main;
import com.torrenia.mobility.levmobility.PageFragment;

public class ActivityFetchRunnable implements Runnable {
    public final PageFragment activity;

    public ActivityFetchRunnable(PageFragment activity, String logTag) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LevActivity_Main messageController = activity.app.mainActivity;
    }
}
