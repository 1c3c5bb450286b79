/*
 * Dialog button handler that dismisses the ViewModeDialog's dialog, the same as
 * CancelDialogListener; the DialogInterface and button index are ignored.
 */
package app.ui;

import android.content.DialogInterface;

public class ConfirmDialogListener implements android.content.DialogInterface.OnClickListener {
    public final ViewModeDialog viewModeDialog;

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        viewModeDialog.dialog.dismiss();
    }

    public ConfirmDialogListener(ViewModeDialog viewmodedialog)
    {
        viewModeDialog = viewmodedialog;
    }
}
