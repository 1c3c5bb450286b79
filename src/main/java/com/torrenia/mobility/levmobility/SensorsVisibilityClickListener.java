/*
 * On click, shows the sensor section's log view if its scan-log toggle is checked and sets it to
 * GONE otherwise, reading the toggle at click time.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class SensorsVisibilityClickListener implements
		View.OnClickListener {
	public final DialogFactory.SensorSection holder;

	public SensorsVisibilityClickListener(DialogFactory.SensorSection aSection, DialogFactory aFragment) {
		holder=aSection;
	}

	@Override
	public void onClick(final View v) {
		holder.logView.setVisibility(holder.scanLogToggle.isChecked()?View.VISIBLE:View.GONE);
	}
}
