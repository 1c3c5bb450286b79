/*
 * Responds to the journey toggle in a device item view. It logs the press, unchecks the clicked
 * view and opens a journey dialog for the main activity's page state, then clears the row's hint
 * and highlights its journey button. The clicked view must be a ToggleButton, or the cast throws
 * ClassCastException.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class JourneyButtonListener implements
		View.OnClickListener {
	public final String tag;
	public final DialogFactory.DeviceItemView row;

	public JourneyButtonListener(DialogFactory.DeviceItemView aSection, DialogFactory aFragment, final String aTag) {
		row=aSection;
		tag = aTag;
	}
	@Override
	public void onClick(final View v) {
		row.outer.app.logEvent(tag, "pressed tbJourney", AppLogger.LOG_LEVEL_CLICKS, R.id.tbJourney);

        ((ToggleButton)v).setChecked(false);

		new JourneyDialog(row.outer.app.mainActivity.pageState, row.outer.app.mainActivity);
		row.journeyButton.setHint(null);
		row.outer.app.mainActivity.highlightButton(row.journeyButton);
	}
}
