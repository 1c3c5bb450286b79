/*
 * Dialog button handler that only dismisses the ViewModeDialog's dialog; neither the
 * DialogInterface nor the button index passed in is read.
 */
package app.ui;

import android.content.DialogInterface;

public class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
    public final ViewModeDialog viewModeDialog;

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        viewModeDialog.dialog.dismiss();
    }

    public CancelDialogListener(ViewModeDialog viewmodedialog)
    {
        viewModeDialog = viewmodedialog;
    }
}
