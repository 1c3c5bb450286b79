/*
 * Handles the tracking tip item. It closes the tip dialog and opens the right drawer. Then, after
 * delays, it checks and clicks the tracking toggle in the drawer menu, which carries the user from
 * the tip to that menu item.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class TrackingClickListener2 implements View.OnClickListener {
    public final TipMenuDialog panel;
    public final String logTag;

    public TrackingClickListener2(TipMenuDialog panel, String logTag) {
        this.panel = panel;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View btnCodeWebview) {
        this.panel.app.logEvent(logTag, "pressed tbTracking", AppLogger.LOG_UI, R.id.tbTracking);
        this.panel.trackingToggle.setChecked(false);
        // The drawer item's hint is set to "tip" before the dialog closes.
        panel.menuHolder.trackingItem.toggle.setHint("tip");
        panel.dialog.dismiss();
        LevActivity_Main frag = panel.app.mainActivity;
        frag.drawerLayout.openDrawer(frag.rightMenu, true);
        panel.app.mainActivity.drawerLayout.invalidate();
        // Both runnables are posted to the drawer layout's message queue. The toggle is checked
        // after 750 ms and clicked after 1500 ms, once the drawer opening has started.
        panel.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                panel.menuHolder.trackingItem.toggle.setChecked(true);

            }
        }, 750);

        panel.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                panel.menuHolder.trackingItem.toggle.performClick();

            }
        }, 1500);

    }

}
