/*
 * Runs the optional callback when the button is pressed, then dismisses the clicked dialog. The
 * StoryEventMenuDialog argument is not stored.
 */
package app.ui;

import android.content.DialogInterface;

import com.torrenia.mobility.levmobility.StoryEventMenuDialog;

public class PositiveRunnableListener implements DialogInterface.OnClickListener {

    public final Runnable callback;

    public PositiveRunnableListener(StoryEventMenuDialog dialog, Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.run();
        }
        dialog.dismiss();
    }

}
