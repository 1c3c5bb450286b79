/*
 * Handles the link refresh button. It logs the press, switches off the main activity's link
 * refresher and unchecks the button. It then runs the refresh task at once on this thread, clears
 * the button's hint and highlights it.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class LinkRefreshListener implements View.OnClickListener {
    public final DialogFactory.GroupLinksSection holder;
    public final String logTag;

    public LinkRefreshListener(DialogFactory.GroupLinksSection groupLinksSection, DialogFactory groupSections, String str) {
        this.holder = groupLinksSection;
        this.logTag = str;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.holder.outer.app.logEvent(this.logTag, "pressed tbLinkRefresh", AppLogger.TYPE_PRESS, R.id.tbLinkRefresh);
        this.holder.outer.app.mainActivity.linkRefresher.setActive(false);
        this.holder.linkRefreshButton.setChecked(false);
        // Runs synchronously; the lines below act only after run() returns.
        this.holder.outer.app.mainActivity.linkRefreshTask.run();
        this.holder.linkRefreshButton.setHint(null);
        this.holder.outer.app.mainActivity.highlightButton(this.holder.linkRefreshButton);
    }
}
