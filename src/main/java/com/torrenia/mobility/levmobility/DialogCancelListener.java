/*
 * Dialog button handler that dismisses the dialog held by the given TipMenuDialog, whichever
 * button index was pressed.
 */
package com.torrenia.mobility.levmobility;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnClickListener {
    public final TipMenuDialog target;

    public DialogCancelListener(final TipMenuDialog target) {
        this.target = target;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        target.dialog.dismiss();
    }
}
