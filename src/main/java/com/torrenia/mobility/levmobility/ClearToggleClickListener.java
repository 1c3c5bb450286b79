/*
 * On click, unchecks the settings section's none-type toggle and passes false to that section's
 * setAllEventTypes.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ClearToggleClickListener implements
		View.OnClickListener {
	public final DialogFactory.SettingsSection panel;

	public ClearToggleClickListener(DialogFactory.SettingsSection aSection, DialogFactory aFragment) {
		panel=aSection;
	}

	@Override
	public void onClick(final View v) {
		panel.typeNoneToggle.setChecked(false);
		panel.setAllEventTypes(false);
	}
}
