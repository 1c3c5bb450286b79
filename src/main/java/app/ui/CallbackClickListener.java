/*
 * Dialog button listener that ignores both the dialog and which button was pressed, and calls
 * onCloseClick on the JourneyDialog given at construction.
 */
package app.ui;

import android.content.DialogInterface;

import com.torrenia.mobility.levmobility.JourneyDialog;

public final class CallbackClickListener implements DialogInterface.OnClickListener {

    public final JourneyDialog owner;

    public CallbackClickListener(JourneyDialog jdialog) {
        owner = jdialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.onCloseClick();
    }

}
