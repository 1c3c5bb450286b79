package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.BaseApplication;
import store.GroupTable;

public class WebAddMemberClickListener implements View.OnClickListener {
    public final DialogFactory.WebMemberRow holder;
    public final String logTag;

    public WebAddMemberClickListener(DialogFactory.WebMemberRow holder, DialogFactory panel, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View tbOpenAppLauncher) {
        holder.factory.app.logEvent(logTag, "pressed tbWebAddMember", BaseApplication.LOG_UI, R.id.tbWebAddMember);
        holder.addMemberButton.setChecked(false);
        // The current group's entry is looked up by id. Tracking data built from it opens
        // AppHelper in mode 3, as the edit path does.
        GroupTable.GroupEntry parentItem = holder.factory.app.database.groupTable.findGroup(holder.factory.mainScreen.group.id);
        Lev_ThisApplication.GroupItem i2 = holder.factory.createTrackingData(parentItem);
        new AppHelper(holder.factory.mainScreen, i2, 3);
    }
}
