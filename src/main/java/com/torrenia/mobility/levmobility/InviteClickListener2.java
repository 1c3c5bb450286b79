/*
 * Handles the invite button of the invites section. It logs the press, unchecks the button and
 * clears its hint. Only when the main screen's invite queue reports it is not idle does it drop
 * the stored invite code and call refreshInvite.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class InviteClickListener2 implements View.OnClickListener {
    public final DialogFactory.InvitesSection holder;
    public final String logTag;

    /**
     * The DialogFactory argument is not stored.
     */
    public InviteClickListener2(DialogFactory.InvitesSection holder, DialogFactory d, String logTag) {
        this.holder= holder;
        this.logTag= logTag;
    }

    @Override
    public void onClick(View v) {
        holder.outer.application.logEvent(logTag,"pressed tbInvitesInvite", holder.outer.application.CLICK_CATEGORY,R.id.tbInvitesInvite);
        holder.inviteButton.setChecked(false);
        if (!holder.outer.mainScreen.inviteQueue.isIdle()) { PageFragment mainScreen= holder.outer.mainScreen;
                                                             // inviteCode is cleared before refreshInvite runs,
                                                             // so the refresh sees no stored code.
                                                             mainScreen.inviteCode= null;
                                                             mainScreen.refreshInvite(); }
        // The hint is cleared whether or not the invite was refreshed.
        holder.inviteButton.setHint(null); }
}
