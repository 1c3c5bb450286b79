/*
 * Unchecks the clicked view on every click, so the ToggleButton never stays checked. The view must
 * be a ToggleButton, and the constructor arguments are ignored.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class ToggleUncheckClickListener implements
		View.OnClickListener {

	public ToggleUncheckClickListener(DialogFactory.DeviceItemView aSection, DialogFactory aFragment) {
	}
	@Override
	public void onClick(final View v) {
		((ToggleButton)v).setChecked(false);
	}
}
