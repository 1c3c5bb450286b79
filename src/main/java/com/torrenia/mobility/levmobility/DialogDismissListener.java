/*
 * Closes the TipMenuDialog's inner dialog on any dialog button click. The button index is ignored.
 */
package com.torrenia.mobility.levmobility;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    public final TipMenuDialog dialog;
    public DialogDismissListener(TipMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // `this.dialog` is required because the parameter named `dialog` shadows the field.
        this.dialog.dialog.dismiss();
    }
}
