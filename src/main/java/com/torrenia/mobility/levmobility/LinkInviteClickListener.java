package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class LinkInviteClickListener implements View.OnClickListener {

    public final DialogFactory.GroupLinksHolder holder;
    public final String tag;

    @Override
    public void onClick(View view) {
        // Needs a main activity and a current page. Links are disabled before the page refresh
        // starts, then the invite toggle is cleared and highlighted.
        holder.owner.app.trackClick(tag, "pressed tbLinkInvite", AppLogger.EVENT, R.id.tbLinkInvite);

        holder.owner.app.mainActivity.linkControls.setLinksEnabled(false);

        // uncheck the invite toggle
        holder.linkInviteButton.setChecked(false);

        PageFragment page = holder.owner.mainScreen.pageState.page;
        page.new RefreshTask(null).execute("");

        // reset the hint
        holder.linkInviteButton.setHint(null);

        holder.owner.app.mainActivity.highlightView(holder.linkInviteButton);
    }

    public LinkInviteClickListener(DialogFactory.GroupLinksHolder holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }
}
