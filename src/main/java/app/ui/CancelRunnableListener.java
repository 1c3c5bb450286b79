/*
 * Dialog button handler that runs an optional callback and then dismisses the dialog that was
 * clicked.
 */
package app.ui;

import android.content.DialogInterface;

public class CancelRunnableListener implements DialogInterface.OnClickListener {
    public final Runnable callback;

    public CancelRunnableListener(ExitDialog dialog, Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A null callback is allowed; the dialog is still dismissed. If the callback throws,
        // dismiss() is not reached.
        if (callback != null) {
            callback.run();
        }
        dialogInterface.dismiss();
    }
}
