/*
 * Builds the motion text for an ActivityReportDialog on its own thread, then posts to the dialog's
 * handler to hide the motion layout and show the text. Errors in either stage are logged through
 * the app under a tag for that stage and are not rethrown.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.torrenia.mobility.levmobility.ActivityReportDialog;

public class MotionMoreThread extends Thread {

    public final ActivityReportDialog host;
    public final TextView motionText;

    public MotionMoreThread(ActivityReportDialog host, TextView motionText) {
        this.host = host;
        this.motionText = motionText;
    }

    @Override
    public void run() {
        String tag = String.format("%s.ThreadSetMotionMore.run: ", "Dialog_ActivityReport");

        try {
            // buildMotionText runs on this worker thread, before checking whether there is a view
            // to show the text in.
            String motion = host.buildMotionText();
            // With no TextView the text is still built, but nothing is posted.
            if (motionText != null) {
                host.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String tag = String.format("%s.ThreadSetMotionMore.run.post: ", "Dialog_ActivityReport");
                        try {
                            host.motionLayout.setVisibility(View.GONE);
                            motionText.setText(motion);
                        } catch (Exception e) {
                            host.app.logError(tag, e, null);
                        }
                    }
                });
            }
        } catch (Exception e) {
            host.app.logError(tag, e, null);
        }
    }

}
