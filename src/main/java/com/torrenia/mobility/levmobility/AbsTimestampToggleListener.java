/*
 * Handles a press on the absolute-timestamp toggle in a group menu section. It logs the press,
 * closes the navigation drawers and passes the button's checked state to the main screen. It then
 * copies the screen's resulting flag back onto both the slide-menu item and the button, runs a
 * refresh, clears the hint and highlights the button.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class AbsTimestampToggleListener implements View.OnClickListener {
	public final DialogFactory.GroupMenuSection holder;
	public final String tag;

	@Override
	public void onClick(View view) {
		holder.outer.app.logEvent(tag, "pressed tbShowAbsTimestamps", Analytics.EVENT_PRESS, R.id.tbShowAbsTimestamps);
		holder.outer.app.mainActivity.drawerLayout.closeDrawers();
		holder.outer.mainScreen.setShowAbsTimestamps(holder.absTimestampsButton.isChecked());
		// Both controls are set from mainScreen.showAbsTimestamps after the change, so they show the
		// state the screen actually accepted.
		holder.outer.mainScreen.slideMenu.items.absTimestampsItem.setChecked(holder.outer.mainScreen.showAbsTimestamps);	// synchronize slidemenu item
		holder.absTimestampsButton.setChecked(holder.outer.mainScreen.showAbsTimestamps);
		// The refresh button's own click handling runs only after the flag and both controls have
		// been brought into line.
		holder.outer.mainScreen.refreshButton.performClick();
		holder.absTimestampsButton.setHint(null);
		holder.outer.app.mainActivity.highlightButton(holder.absTimestampsButton);
	}

	public AbsTimestampToggleListener(DialogFactory.GroupMenuSection h, DialogFactory g, String t) {
		holder = h;
		tag = t;
	}
}
