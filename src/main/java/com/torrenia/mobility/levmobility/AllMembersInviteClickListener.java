package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.ActionLog;

/**
 * Clears the invite toggle, then shows the member menu anchored on that toggle and refreshes the
 * section.
 */
public class AllMembersInviteClickListener implements View.OnClickListener {
    public final GroupSections.MemberSection owner;
    public final String tag;

    public AllMembersInviteClickListener(GroupSections.MemberSection owner, GroupSections section, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        owner.groups.app.logUserAction(tag, "pressed tbAllMembersInvite", ActionLog.UI_ACTION, R.id.tbAllMembersInvite);
        owner.groups.app.mainActivity.memberMenu.setActive(
                false
        );
        owner.inviteToggle.setChecked(false);
        // selectedMember is reset only when the group sections were closed, just before they are
        // shown.
        if (!owner.groups.mainScreen.groupSections.isOpen()) {
            owner.groups.mainScreen.selectedMember = null;
            owner.groups.mainScreen.showGroupSections();
        }

        owner.inviteToggle.setHint(null);
        owner.groups.app.mainActivity.showMemberMenu(owner.inviteToggle);
        owner.refresh();
    }
}
