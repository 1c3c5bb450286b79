/*
 * Handles the refresh button on the main activity. It logs the press and hides the sync tip. It
 * starts a forced sync when a sync task exists, and refreshes the map when a group page is
 * showing.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class FabRefreshClickListener implements View.OnClickListener{

    public final LevActivity_Main activity;
    public final String logTag;
    public FabRefreshClickListener(LevActivity_Main mainActivity, String logMessage) { activity = mainActivity; logTag = logMessage; }

    @Override
    public void onClick(View v)
    {
        activity.app.logEvent(logTag, "pressed tbFabRefresh", AppLogger.clickCategory, R.id.tbFabRefresh);

        // The tip is hidden once. The false flag is written to preferences with commit(), so it
        // stays hidden on later launches.
        if (activity.app.syncTipShown)
        {
            activity.syncTip.setVisibility(View.GONE);
            activity.app.iconSet.applyIcon(activity.refreshToggle, activity.app.iconSet.defaultIcon);
            activity.syncTipOpen.setVisibility(View.VISIBLE);
            activity.app.syncTipShown = false;
            activity.app.sharedPreferences.edit().putBoolean("show_txtSyncTip", activity.app.syncTipShown).commit();
        }

        if (activity.app.syncTask != null) {
            // lastSyncTime is stamped before sync(true) starts.
            activity.app.lastSyncTime = activity.syncHelper.now();
            activity.app.syncTask.sync(true);
        }

        // The map refreshes only for pages from firstGroupPage to lastGroupPage inclusive. For
        // example, with first 2 and last 4, page 3 refreshes and page 5 does not.
        if (activity.mapPanel != null)
            if ((activity.currentPage >= activity.firstGroupPage) && (activity.currentPage <= activity.lastGroupPage)) {
                activity.refreshToggle.setChecked(true);
                activity.refreshToggle.setTextColor(activity.app.highlightColor);
                activity.mapPanel.refreshMap();
            }

        // The toggle ends unchecked on every path, including after a map refresh.
        activity.refreshToggle.setChecked(false);
    }
}
