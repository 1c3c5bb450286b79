/*
 * Runnable that asks the main activity to request the local group's devices, for posting from a
 * page fragment.
 */
package app.ui;

import com.torrenia.mobility.levmobility.LevActivity_Main;
import com.torrenia.mobility.levmobility.PageFragment;

public class ReloadDevicesRunnable implements Runnable {

    public final PageFragment activity;
    public final String logTag;

    public ReloadDevicesRunnable(PageFragment activity, String logTag) {
        this.activity = activity;
        this.logTag = logTag;
    }

    @Override
    public void run() {
        LevActivity_Main messageController = activity.app.mainActivity;
        // The main activity may not be set when this runs, so in that case nothing is requested.
        if (messageController == null) {
            return;
        }
        // Failures are logged with the stored log tag plus a suffix naming this call, and are not
        // rethrown.
        try {
            messageController.requestLocalGroupDevices();
        } catch (Exception ee) {
            activity.app.logError(logTag.concat("vroot.post.run requestReloadLocalGroupDevices: "), ee, null);
        }
    }

}
