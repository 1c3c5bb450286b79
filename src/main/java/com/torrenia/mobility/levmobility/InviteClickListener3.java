package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

/**
 * Handles the invite button.
 */
public class InviteClickListener3 implements View.OnClickListener {

    public final String tag;
    public final GroupSections.GroupMenuSection inviteSection;

    /**
     * The groups argument is not kept; shared state is reached through
     * inviteSection.groupSections.
     */
    public InviteClickListener3(final GroupSections.GroupMenuSection inviteSection, final GroupSections groups, final String tag) {
        this.inviteSection = inviteSection;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        inviteSection.groupSections.app.logButtonPress(this.tag, "pressed tbInvite", Telemetry.Analytics.pressEvent, R.id.tbInvite);
        // Close the side panel before any rename prompt or invite panel appears.
        inviteSection.groupSections.app.mainActivity.sidePanel.setOpen(false);

        inviteSection.inviteButton.setChecked(false);

        // When promptRename returns true the invite is skipped, but the section is still collapsed
        // below.
        if (!inviteSection.groupSections.promptRename()) {

            // Clear any earlier invite target before launching a new invite.
            inviteSection.groupSections.mainScreen.inviteTarget = null;

            inviteSection.groupSections.mainScreen.launchInvite();
            inviteSection.inviteButton.setHint(null);

            inviteSection.groupSections.app.mainActivity.showInvitePanel(inviteSection.inviteButton);
        }
        // Runs on both paths.
        inviteSection.collapseIfOpen();
    }

}
