/*
 * Logs each press of the places-map home toggle and forces the toggle back to checked. This
 * listener therefore never leaves the toggle unchecked after a press.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class PlacesHomeToggleListener implements View.OnClickListener {
	public final DialogFactory.PlacesSection holder;
	public final String tag;

	@Override
	public void onClick(View v) {
		holder.outer.app.logEvent(tag, "pressed tbPlacesMapHome", Analytics.EVENT_PRESS, R.id.tbPlacesMapHome);
		((ToggleButton) v).setChecked(true);
	}

	public PlacesHomeToggleListener(DialogFactory.PlacesSection h, DialogFactory g, String t) {
		holder = h;
		tag = t;
	}
}
