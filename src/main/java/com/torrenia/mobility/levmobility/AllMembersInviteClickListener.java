/*
 * Handles a press on the all-members invite toggle. It logs the press, switches the member menu
 * off and unchecks the toggle. If the group sections are closed, it clears the selected member and
 * opens them. It then clears the toggle's hint, highlights it and refreshes the owning member
 * section.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class AllMembersInviteClickListener implements View.OnClickListener {
    public final DialogFactory.MemberSection owner;
    public final String tag;

    public AllMembersInviteClickListener(DialogFactory.MemberSection owner, DialogFactory section, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        owner.outer.app.logEvent(tag, "pressed tbAllMembersInvite", AppLogger.UI_ACTION, R.id.tbAllMembersInvite);
        owner.outer.app.mainActivity.memberMenu.setActive(
                false
        );
        owner.inviteToggle.setChecked(false);
        // An already open sections view keeps its selected member; the selection is cleared only
        // when the sections have to be opened here.
        if (!owner.outer.mainScreen.groupSections.isOpen()) {
            owner.outer.mainScreen.selectedMember = null;
            owner.outer.mainScreen.showGroupSections();
        }

        owner.inviteToggle.setHint(null);
        owner.outer.app.mainActivity.highlightButton(owner.inviteToggle);
        owner.refresh();
    }
}
