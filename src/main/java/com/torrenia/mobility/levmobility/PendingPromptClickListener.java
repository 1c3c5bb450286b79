package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * The pending section's prompt: says whose turn it is with the pending membership, mine to accept
 * (my membership is not active yet) or the group's, in a dialog with only a close button.
 */
public class PendingPromptClickListener implements View.OnClickListener {
    public final DialogFactory.PendingSection holder;

    public PendingPromptClickListener(DialogFactory.PendingSection holder, DialogFactory factory) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        DialogFactory outer = holder.outer;
        outer.app.logEvent("MemberIconsGrid.GroupSectionPending: ", "pressed tbPendingPrompt", AppLogger.CONTENT_VIEW_ID, R.id.tbPendingPrompt);
        holder.promptButton.setChecked(false);
        String text = outer.resources.getString(outer.mainScreen.memberActive
                ? R.string.member_waiting_on_group_to_accept : R.string.member_waiting_on_you_to_accept);
        new MessageDialog(outer.resources.getString(R.string.section_pending), null,
                outer.resources.getString(R.string.pending_prompt_accept), text, null, null,
                outer.resources.getString(R.string.btn_close), null, null, null, outer.app.mainActivity, null);
    }
}
