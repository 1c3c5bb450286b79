package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Back press in the invites section: unchecks the toggle and draws the default sections again.
 */
public class InvitesBackClickListener implements View.OnClickListener {
    public final DialogFactory.InvitesSection holder;
    public final String logTag;

    public InvitesBackClickListener(DialogFactory.InvitesSection holder, DialogFactory factory, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(logTag, "pressed tbInvitesBack", AppLogger.CONTENT_VIEW_ID, R.id.tbInvitesBack);
        holder.backButton.setChecked(false);
        holder.outer.renderDefaultSections();
    }
}
