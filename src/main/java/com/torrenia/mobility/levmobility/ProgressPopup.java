package com.torrenia.mobility.levmobility;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import app.ui.LocaleActivity;

/**
 * The popup a background save shows: a MessageDialog whose first text says what is going on,
 * with its progress bar, and whose second text (messageView) takes the outcome. closed turns true
 * once the user has closed it, so the save no longer writes into it.
 */
public class ProgressPopup extends MessageDialog {
    public boolean closed = false;
    public TextView messageView;

    public ProgressPopup(String title, Drawable titleIcon, String text, String outcome, String positiveText,
                         String negativeText, String neutralText, Runnable onPositive, Runnable onNegative,
                         Runnable onNeutral, LocaleActivity owner, Long timeout) {
        super(title, titleIcon, text, outcome, positiveText, negativeText, neutralText, onPositive, onNegative,
                onNeutral, owner, timeout);
        messageView = content2Text;
        if (dialogHolder == null || dialogHolder.dialog == null) {
            closed = true;
            return;
        }
        dialogHolder.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closed = true;
            }
        });
    }
}
