/*
 * Handles a tap on the all-members view-mode toggle. It logs the press, switches the toggle back
 * off so it never stays checked, and opens a ViewModeDialog over the main screen, reaching every
 * object through the MemberSection holder.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import app.ui.ViewModeDialog;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class AllMembersViewModeClickListener implements View.OnClickListener {

    public final DialogFactory.MemberSection holder;
    public final String tag;

    @Override
    public void onClick(View view) {
        // The event is logged together with the toggle's view id.
        holder.outer.app.logEvent(tag, "pressed tbAllMembersViewMode", AppLogger.EVENT, R.id.tbAllMembersViewMode);

        // force the toggle off
        holder.viewModeToggle.setChecked(false);

        // go to the View Mode dialog
        new ViewModeDialog(
                holder.outer.mainScreen,
                null,
                null,
                null,
                holder.outer.app.mainActivity);
    }

    public AllMembersViewModeClickListener(DialogFactory.MemberSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }
}
