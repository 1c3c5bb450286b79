package app.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that runs an optional callback and then dismisses the dialog that was
 * clicked.
 */
public class DismissRunnableListener implements DialogInterface.OnClickListener {
    public final Runnable callback;

    public DismissRunnableListener(ExitDialog dialog, Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Null callbacks are skipped. The callback runs while the dialog is still showing, and an
        // exception from it stops the dismiss.
        if (callback != null) {
            callback.run();
        }
        dialogInterface.dismiss();
    }
}
