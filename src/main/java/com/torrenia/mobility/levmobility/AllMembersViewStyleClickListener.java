/*
 * Handles a click on the all-members view-style toggle: it logs the press, unchecks the toggle
 * again and then builds a PageControls over the main screen, passing false as the last argument.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class AllMembersViewStyleClickListener implements View.OnClickListener {

    public final String tag;
    public final DialogFactory.MemberSection holder;

    public AllMembersViewStyleClickListener(DialogFactory.MemberSection holder, DialogFactory owner, String tag) {
        super();
        this.holder = holder;
        this.tag = tag;
    }


    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(tag, "pressed tbAllMembersViewStyle", Analytics.EVENT_PRESSED, R.id.tbAllMembersViewStyle);
        // ToggleButtons auto-toggle - so force them back to their previous state when handled
        holder.viewStyleToggle.setChecked(false);
        // The whole action is this constructor call; the patients-sort handler makes the same call
        // but passes true, and neither handler keeps the instance.
        new PageControls(holder.outer.mainScreen, null, null, null,
                holder.outer.app.mainActivity, false);
    }
}
