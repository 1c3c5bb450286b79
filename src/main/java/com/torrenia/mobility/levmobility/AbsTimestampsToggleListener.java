/*
 * Handles a press on the dialog's all-members absolute-timestamps toggle. It logs the press,
 * stores the toggle's new state on the main screen, mirrors the stored value onto both the members
 * panel toggle and this toggle, and then redraws the member list.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class AbsTimestampsToggleListener implements View.OnClickListener {
    public final DialogFactory.MemberSection holder;
    public final String logTag;

    public AbsTimestampsToggleListener(DialogFactory.MemberSection memberSection, DialogFactory groupSections, String str) {
        this.holder = memberSection;
        this.logTag = str;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.holder.outer.app.logEvent(this.logTag, "pressed tbAllMembersShowAbsTimestamps", AppLogger.TYPE_PRESS, R.id.tbAllMembersShowAbsTimestamps);
        this.holder.outer.mainScreen.setShowAbsTimestamps(this.holder.showTimestampsToggle.isChecked());
        // Both toggles take their state from the screen's field rather than from the click, so
        // they match whatever the setter stored.
        this.holder.outer.mainScreen.groupState.views.membersPanel.absTimestampsToggle.setChecked(this.holder.outer.mainScreen.showAbsTimestamps);
        this.holder.showTimestampsToggle.setChecked(this.holder.outer.mainScreen.showAbsTimestamps);
        this.holder.outer.mainScreen.refreshMembers(true);
    }
}
