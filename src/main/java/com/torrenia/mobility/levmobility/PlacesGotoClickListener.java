/*
 * Handles the places section's go-to toggle. It logs the press, unchecks the clicked ToggleButton
 * and, when a place is selected, opens a go-to dialog for that place.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class PlacesGotoClickListener implements
		View.OnClickListener {
	public final String tag;
	public final DialogFactory.PlacesSection section;

	public PlacesGotoClickListener(DialogFactory.PlacesSection aSection, DialogFactory aFragment, final String aTag) {
		section=aSection;
		tag = aTag;
	}
	@Override
	public void onClick(final View v) {
		section.outer.app.logEvent(tag, "pressed tbPlacesGoto", AppLogger.LOG_LEVEL_CLICKS, R.id.tbPlacesGoto);
        ((ToggleButton)v).setChecked(false);
		// With no selected place, the click only logs and resets the toggle.
		if (section.selectedPlace != null) {
			new SelectGotoPlaceDialog(section.selectedPlace, section.outer.app.mainActivity.pageState, section.outer.app.mainActivity);
		}
	}
}
