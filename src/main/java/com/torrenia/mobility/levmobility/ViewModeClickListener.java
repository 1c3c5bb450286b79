/*
 * Handles the view-mode button of the tip menu. It logs the press, unchecks the button, sets the
 * toolbar tip toggle's hint and dismisses the menu dialog. It then opens the main activity's right
 * drawer and triggers the tip toggle later.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class ViewModeClickListener implements View.OnClickListener {
    public final TipMenuDialog panel;
    public final String logTag;

    public ViewModeClickListener(TipMenuDialog panel, String logTag) {
        this.panel = panel;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        panel.app.logEvent(logTag, "pressed tbViewMode", AppLogger.CONTENT_VIEW_ID, R.id.tbViewMode);
        panel.viewModeToggle.setChecked(false);
		panel.menuHolder.toolbar.tipToggle.setHint("tip");
        panel.dialog.dismiss();

        panel.app.mainActivity.drawerLayout.openDrawer(panel.app.mainActivity.rightMenu, true);
        panel.app.mainActivity.drawerLayout.invalidate();
        // The tip toggle is checked at 750 ms and clicked at 1500 ms, both timed from this press,
        // so they happen after the drawer starts opening and in that order.
        panel.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
				panel.menuHolder.toolbar.tipToggle.setChecked(true);
            }
        }, 750);
        panel.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
				panel.menuHolder.toolbar.tipToggle.performClick();
            }
        }, 1500);
    }
}
