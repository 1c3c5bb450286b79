package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

/**
 * Switches between absolute and relative timestamps and keeps both menus in step.
 */
public class AbsTimestampToggleListener implements View.OnClickListener {
	public final GroupSections.GroupMenuSection holder;
	public final String tag;

	@Override
	public void onClick(View view) {
		holder.outer.app.logEvent(tag, "pressed tbShowAbsTimestamps", Analytics.EVENT_PRESS, R.id.tbShowAbsTimestamps);
		holder.outer.app.mainActivity.drawer.setOpen(false);
		holder.outer.mainScreen.setAbsTimestamps(holder.absTimestampsButton.isChecked());
		// Both controls are set from mainScreen.absTimestamps after the change, so they show the
		// state the screen actually accepted.
		holder.outer.mainScreen.slideMenu.items.absTimestampsItem.setChecked(holder.outer.mainScreen.absTimestamps);	// synchronize slidemenu item
		holder.absTimestampsButton.setChecked(holder.outer.mainScreen.absTimestamps);
		// The refresh is triggered through the refresh button's own click handler.
		holder.outer.mainScreen.refreshButton.performClick();
		holder.absTimestampsButton.setHint(null);
		holder.outer.app.mainActivity.refreshToggle(holder.absTimestampsButton);
	}

	public AbsTimestampToggleListener(GroupSections.GroupMenuSection h, GroupSections g, String t) {
		holder = h;
		tag = t;
	}
}
