/*
 * Handles the group credit menu button. It first closes the drawers. Then only the group owner
 * runs the main screen's expiry-extension runnable, while other members see a long snackbar saying
 * that only the owner can extend the expiry.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class GroupCreditClickListener2 implements View.OnClickListener {
    public final DialogFactory.GroupMenuSection holder;
    public final String logTag;

    public GroupCreditClickListener2(DialogFactory.GroupMenuSection holder, DialogFactory panel, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View btnCodeWebview) {
        holder.outer.app.logEvent(logTag, "pressed tbGroupCredit", AppLogger.LOG_UI, R.id.tbGroupCredit);
        holder.outer.app.mainActivity.drawerLayout.closeDrawers();
        // The toggle is unchecked straight away, so it works as a one-shot button.
        holder.creditToggle.setChecked(false);
        if (holder.outer.mainScreen.group.isOwner) { //is admin function
            holder.outer.mainScreen.extendRunnable.run();     //Extend expiration
        } else {
            String message = holder.outer.resources.getString(R.string.toast_only_group_owner_can_extend_expiry);
            Snackbar mysnackbar = Snackbar.make(holder.outer.app.mainActivity.coordinatorLayout, message, Snackbar.LENGTH_LONG);
            mysnackbar.setAction("Action", null);
            mysnackbar.show();
        }
        // The hint is cleared and the button is highlighted in both branches, after the owner
        // check has run.
        holder.creditToggle.setHint(null);
        holder.outer.app.mainActivity.highlightButton(holder.creditToggle);
    }
}
