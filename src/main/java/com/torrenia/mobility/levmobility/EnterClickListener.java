/*
 * Handles the keypad Enter key by unchecking it, logging the press and clicking the dialog's done
 * button. Enter and done therefore run the same submit path.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class EnterClickListener implements View.OnClickListener {
    public final JoinGroupDialog.NumericKeypad holder;
    public final JoinGroupDialog panel;
    public final String logTag;

    public EnterClickListener(JoinGroupDialog.NumericKeypad holder, JoinGroupDialog panel, String logTag) {
        this.holder = holder;
        this.panel = panel;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View btnDescriptionDelegates) {
        // Unchecking first keeps the Enter key looking like a push button rather than a latched
        // toggle.
        holder.enterButton.setChecked(false);
        holder.app.logEvent(logTag, "pressed btnEnter", AppLogger.LOG_UI, R.id.btnEnter);
        panel.dialog.done.performClick();
    }
}
