package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class ThemeToggleListener implements View.OnClickListener {

    public final DialogFactory.AbsTimeHolder parent;

    public final String logTag;

    public ThemeToggleListener(DialogFactory.AbsTimeHolder message, DialogFactory dialogFactory, String logTag) {
        this.parent = message;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        parent.themeButton.setChecked(false);
        parent.factory.app.d(logTag,"pressed tbTheme",EventLog.AppLogger.USER_ACTION,R.id.tbTheme);
        new SelectColourDialog(parent.factory.app.mainActivity.currentPage.context,null,null);
    }
}
