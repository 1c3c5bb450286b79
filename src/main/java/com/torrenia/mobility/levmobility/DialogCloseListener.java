/*
 * Dialog button handler that dismisses the inner dialog of the given TipMenuDialog, whichever
 * button was pressed.
 */
package com.torrenia.mobility.levmobility;

import android.content.DialogInterface;

public class DialogCloseListener implements DialogInterface.OnClickListener {
    public final TipMenuDialog dialog;
    public DialogCloseListener(TipMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface onCloseDialog, int which) {
        dialog.dialog.dismiss();
    }
}
