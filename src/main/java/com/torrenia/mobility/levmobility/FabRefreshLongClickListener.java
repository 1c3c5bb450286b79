/*
 * On a long press of the refresh button, this asks the sync service for a forced update, if a sync
 * service exists, after saving the main screen's state. It then refreshes the current page's
 * fragment when the current page is a group page.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class FabRefreshLongClickListener implements View.OnLongClickListener {
    public final LevActivity_Main main;
    public final String logTag;

    public FabRefreshLongClickListener(LevActivity_Main main, String logTag) {
        this.main = main;
        this.logTag = logTag;
    }

    @Override
    public boolean onLongClick(View view) {
        this.main.app.logEvent(logTag, "long pressed tbFabRefresh", AppLogger.LOG_UI, R.id.tbFabRefresh);
        Runtime.getRuntime().gc();

        // The screen state is captured and stored on the application object before requestUpdate
        // is called.
        if (this.main.app.syncService!=null) { this.main.app.savedState = this.main.captureState();
            this.main.app.syncService.requestUpdate(true); }
        // Refresh runs only with a page state and currentPage inside the inclusive
        // firstGroupPage..lastGroupPage. The button ends unchecked either way.
        if (this.main.pageState != null && this.main.currentPage >= this.main.firstGroupPage && this.main.currentPage <= this.main.lastGroupPage) {
            this.main.refreshToggle.setChecked(true);
            this.main.refreshToggle.setTextColor(this.main.app.highlightColor);
            this.main.pageState.fragment.refresh(true, false, true);
        }
        this.main.refreshToggle.setChecked(false);
        // Returning true consumes the long press, so Android does not also deliver a regular
        // click.
        return true;
    }

}
