/*
 * Handles the sensor section's back toggle. It logs the press, unchecks the toggle and restores
 * the default sections.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class SensorsBackClickListener implements
		View.OnClickListener {
	public final String tag;
	public final DialogFactory.SensorSection section;

	public SensorsBackClickListener(DialogFactory.SensorSection aSection, DialogFactory aFragment, final String aTag) {
		section=aSection;
		tag = aTag;
	}
	@Override
	public void onClick(final View v) {
		section.outer.app.logEvent(tag, "pressed tbSensorsBack", AppLogger.LOG_LEVEL_CLICKS, R.id.tbSensorsBack);
		section.sensorsBackToggle.setChecked(false);
		// When the section is not expanded, the click only logs and unchecks.
		if (section.expanded) section.outer.renderDefaultSections();
	}
}
