package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class InviteClickListener2 implements View.OnClickListener {
    public final GroupSections.InvitesSection holder;
    public final String logTag;

    /**
     * The GroupSections argument is not stored.
     */
    public InviteClickListener2(GroupSections.InvitesSection holder, GroupSections d, String logTag) {
        this.holder= holder;
        this.logTag= logTag;
    }

    @Override
    public void onClick(View v) {
        holder.outer.application.log(logTag,"pressed tbInvitesInvite", holder.outer.application.CLICK_CATEGORY,R.id.tbInvitesInvite);
        holder.inviteButton.setChecked(false);
        // The invite code is cleared and refreshed only while the invite queue is busy. The hint
        // is cleared either way.
        if (!holder.outer.mainScreen.inviteQueue.isIdle()) { PageFragment mainScreen= holder.outer.mainScreen;
                                                             mainScreen.inviteCode= null;
                                                             mainScreen.refreshInvite(); }
        holder.inviteButton.setHint(null); }
}
