package com.torrenia.mobility.levmobility;

import android.view.View;

import common.AppLogger;

import com.torrenia.mobility.grouptracker.R;

/**
 * Keeps this section's toggle, the members panel toggle and mainScreen's showAbsTimestamps flag in
 * step.
 */
public class AbsTimestampsToggleListener implements View.OnClickListener {
    public final MemberSection holder;
    public final String logTag;

    public AbsTimestampsToggleListener(MemberSection memberSection, GroupSections groupSections, String str) {
        this.holder = memberSection;
        this.logTag = str;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.holder.groupSections.app.logPress(this.logTag, "pressed tbAllMembersShowAbsTimestamps", AppLogger.TYPE_PRESS, R.id.tbAllMembersShowAbsTimestamps);
        // The new state goes to mainScreen first. Both toggles are then set from mainScreen's
        // value, so they show whatever setShowAbsTimestamps kept.
        this.holder.groupSections.mainScreen.setShowAbsTimestamps(this.holder.showTimestampsToggle.isChecked());
        this.holder.groupSections.mainScreen.views.membersPanel.absTimestampsToggle.setChecked(this.holder.groupSections.mainScreen.showAbsTimestamps);
        this.holder.showTimestampsToggle.setChecked(this.holder.groupSections.mainScreen.showAbsTimestamps);
        this.holder.groupSections.mainScreen.refreshMembers(true);
    }
}
