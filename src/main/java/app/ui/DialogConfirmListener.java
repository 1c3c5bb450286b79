/*
 * Dialog-button handler that calls confirm() on the service action dialog, whichever button or
 * dialog interface fired it.
 */
package app.ui;

import android.content.DialogInterface;

import com.torrenia.mobility.levmobility.ServiceActionDialog;

public class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final ServiceActionDialog dialog;

    public DialogConfirmListener(ServiceActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog2, int which) {
        dialog.confirm();
    }
}
