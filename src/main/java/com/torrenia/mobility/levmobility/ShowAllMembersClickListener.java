package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class ShowAllMembersClickListener implements View.OnClickListener {
    public final DialogFactory.AllMembersHolder holder;
    public final String logTag;

    public ShowAllMembersClickListener(DialogFactory.AllMembersHolder holder, DialogFactory factory, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        holder.factory.app.logAction(logTag, "pressed tbAllMembersShowAll", AppLogger.CONTENT_VIEW_ID, R.id.tbAllMembersShowAll);
        // The mode is set from the toggle, then the toggle is set back from mainScreen, so it
        // shows whatever state mainScreen actually kept.
        holder.factory.mainScreen.setShowAllMembers(holder.showAllToggle.isChecked());
        holder.showAllToggle.setChecked(holder.factory.mainScreen.showAllMembers);
        holder.factory.mainScreen.refreshMembers(true);
    }
}
