package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * The members section's add button: opens the member editor for a new person (mode 1), seeded
 * with my own entry in the group, as the group menu's add button does.
 */
public class AllMembersAddMemberClickListener implements View.OnClickListener {
    public final DialogFactory.MemberSection holder;
    public final String tag;

    public AllMembersAddMemberClickListener(DialogFactory.MemberSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(tag, "pressed tbAllMembersAddMember", AppLogger.EVENT_PRESS, R.id.tbAllMembersAddMember);
        holder.addMemberToggle.setChecked(false);
        TaskData.GroupStore.GroupMember me = holder.outer.app.database.groupStore.findMember(holder.outer.mainScreen.session.userId);
        new AppHelper(holder.outer.mainScreen, holder.outer.createTrackingData(me), 1);
    }
}
