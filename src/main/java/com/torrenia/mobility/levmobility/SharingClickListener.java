/*
 * Pressing the sharing toggle on a device item logs the press, unchecks the item's main toggle and
 * hides its alert toggle. It then opens a privacy settings dialog constructed with the main
 * activity and the item's activity.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class SharingClickListener implements View.OnClickListener {
	public final DialogFactory.DeviceItemView holder;
	public final String tag;

	@Override
	public void onClick(View v) {
		holder.outer.app.logEvent(tag, "pressed tbSharing", Analytics.EVENT_PRESS, R.id.tbSharing);
		holder.mainToggle.setChecked(false);
		holder.alertToggle.setVisibility(View.GONE);
		new PrivacySettingsDialog(holder.outer.app.mainActivity, holder.activity);
	}

	public SharingClickListener(DialogFactory.DeviceItemView h, DialogFactory g, String t) {
		holder = h;
		tag = t;
	}
}
