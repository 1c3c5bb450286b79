package com.torrenia.mobility.levmobility;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.torrenia.mobility.grouptracker.R;

import core.BaseApplication;

public class GroupCreditClickListener2 implements View.OnClickListener {
    public final DialogFactory.AbsTimeHolder holder;
    public final String logTag;

    public GroupCreditClickListener2(DialogFactory.AbsTimeHolder holder, DialogFactory panel, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View btnCodeWebview) {
        holder.factory.app.logEvent(logTag, "pressed tbGroupCredit", BaseApplication.LOG_UI, R.id.tbGroupCredit);
        // The drawer call and unchecking happen for every user. Only the group owner extends
        // expiry. Others get a long snackbar explaining that only the owner can extend it.
        holder.factory.app.mainActivity.drawerLayout.c(false);
        holder.creditToggle.setChecked(false);
        if (holder.factory.mainScreen.group.isOwner) { //is admin function
            holder.factory.mainScreen.extendExpiry.run();     //Extend expiration
        } else {
            String message = holder.factory.resources.getString(R.string.toast_only_group_owner_can_extend_expiry);
            Snackbar mysnackbar = Snackbar.make(holder.factory.app.mainActivity.rootLayout, message, Snackbar.LENGTH_LONG);
            mysnackbar.setAction("Action", null);
            mysnackbar.l();
        }
        // The hint is cleared and the toggle refreshed after either branch.
        holder.creditToggle.setHint(null);
        holder.factory.app.mainActivity.refreshToggle(holder.creditToggle);
    }
}
