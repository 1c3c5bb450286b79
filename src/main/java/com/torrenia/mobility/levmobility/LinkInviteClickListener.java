/*
 * Handles a tap on the invite-link toggle. It logs the press, stops the main activity's link
 * refresher, unchecks the toggle, starts a RefreshTask on the fragment shown on the main screen,
 * clears the hint and highlights the toggle.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class LinkInviteClickListener implements View.OnClickListener {

    public final DialogFactory.GroupLinksSection holder;
    public final String tag;

    @Override
    public void onClick(View view) {
        holder.outer.app.logEvent(tag, "pressed tbLinkInvite", AppLogger.EVENT, R.id.tbLinkInvite);

        holder.outer.app.mainActivity.linkRefresher.setActive(false);

        // uncheck the invite toggle
        holder.linkInviteButton.setChecked(false);

        PageFragment page = holder.outer.mainScreen.pageState.fragment;
        // Created through the fragment instance because RefreshTask is an inner class of
        // PageFragment.
        page.new RefreshTask(null).execute("");

        // reset the hint
        holder.linkInviteButton.setHint(null);

        holder.outer.app.mainActivity.highlightButton(holder.linkInviteButton);
    }

    public LinkInviteClickListener(DialogFactory.GroupLinksSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }
}
