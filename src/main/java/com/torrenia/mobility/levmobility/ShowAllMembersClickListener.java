/*
 * Handles the show-all-members toggle. It logs the press, passes the toggle's checked state to the
 * main screen, then sets the toggle from the screen's showAllMembers value and refreshes the
 * member list.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class ShowAllMembersClickListener implements View.OnClickListener {
    public final DialogFactory.MemberSection holder;
    public final String logTag;

    public ShowAllMembersClickListener(DialogFactory.MemberSection holder, DialogFactory factory, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(logTag, "pressed tbAllMembersShowAll", AppLogger.CONTENT_VIEW_ID, R.id.tbAllMembersShowAll);
        holder.outer.mainScreen.setShowAllMembers(holder.showAllToggle.isChecked());
        // Reading the value back from the screen keeps the toggle matching whatever
        // setShowAllMembers stored.
        holder.showAllToggle.setChecked(holder.outer.mainScreen.showAllMembers);
        holder.outer.mainScreen.refreshMembers(true);
    }
}
