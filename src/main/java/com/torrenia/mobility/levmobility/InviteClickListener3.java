/*
 * Handles a tap on the invite button. It logs the tap, closes the drawers and unchecks the toggle.
 * Unless promptRename returns true, it then clears the invite target, launches the invite, clears
 * the button hint and highlights the button.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

/**
 * Handles the invite button.
 */
public class InviteClickListener3 implements View.OnClickListener {

    public final String tag;
    public final DialogFactory.GroupMenuSection inviteSection;

    public InviteClickListener3(final DialogFactory.GroupMenuSection inviteSection, final DialogFactory groups, final String tag) {
        this.inviteSection = inviteSection;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        inviteSection.outer.app.logEvent(this.tag, "pressed tbInvite", Analytics.pressEvent, R.id.tbInvite);
        inviteSection.outer.app.mainActivity.drawerLayout.closeDrawers();

        inviteSection.inviteButton.setChecked(false);

        // A true result skips the invite steps, but collapseIfOpen below still runs in both cases.
        if (!inviteSection.outer.promptRename()) {

            inviteSection.outer.mainScreen.inviteTarget = null;

            inviteSection.outer.mainScreen.launchInvite();
            inviteSection.inviteButton.setHint(null);

            inviteSection.outer.app.mainActivity.highlightButton(inviteSection.inviteButton);
        }
        inviteSection.collapseIfOpen();
    }

}
