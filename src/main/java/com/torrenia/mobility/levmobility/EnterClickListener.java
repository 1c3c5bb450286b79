package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.BaseApplication;

public class EnterClickListener implements View.OnClickListener {
    public final CodeEntryPanel.CodeEntryFields holder;
    public final String logTag;

    public EnterClickListener(CodeEntryPanel.CodeEntryFields holder, CodeEntryPanel panel, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View btnDescriptionDelegates) {
        holder.enterButton.setChecked(false);
        holder.app.logEvent(logTag, "pressed btnEnter", BaseApplication.LOG_UI, R.id.btnEnter);
        // Enter is a shortcut for Done. View.performClick does not check whether Done is enabled.
        holder.panel.dialog.done.performClick();
    }
}
