package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * The pending section's refresh: syncs the group with the server, which loads the page again, so
 * a membership accepted meanwhile shows.
 */
public class PendingRefreshClickListener implements View.OnClickListener {
    public final DialogFactory.PendingSection holder;
    public final String logTag;

    public PendingRefreshClickListener(DialogFactory.PendingSection holder, DialogFactory factory, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(logTag, "pressed tbPendingRefresh", AppLogger.CONTENT_VIEW_ID, R.id.tbPendingRefresh);
        holder.refreshButton.setChecked(false);
        holder.outer.mainScreen.syncTask.run();
    }
}
