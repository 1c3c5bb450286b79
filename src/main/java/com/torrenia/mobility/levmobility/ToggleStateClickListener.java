/*
 * On click, unchecks the all-types toggle and passes the inverse of the type-125 toggle's state to
 * setAllEventTypes, so a checked 125 toggle passes false.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ToggleStateClickListener implements
		View.OnClickListener {
	public final DialogFactory.SettingsSection panel;

	public ToggleStateClickListener(DialogFactory.SettingsSection aSection, DialogFactory aFragment) {
		panel=aSection;
	}

	@Override
	public void onClick(final View v) {
		panel.typeAllToggle.setChecked(false);
		panel.setAllEventTypes(!panel.eventType125Toggle.isChecked());
	}
}
