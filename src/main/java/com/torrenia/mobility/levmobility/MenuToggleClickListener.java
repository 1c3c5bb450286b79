/*
 * Pressing the menu toggle on the tip panel logs the press and unchecks tipToggleQ. It shows the
 * tip section only while tipToggleJ is checked, then switches the main activity to page 0.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class MenuToggleClickListener implements View.OnClickListener {
	public final TipMenuDialog panel;
	public final String tag;

	@Override
	public void onClick(View view) {
		panel.app.logEvent(tag, "pressed tbMenu", Analytics.EVENT_PRESS, R.id.tbMenu);
		panel.tipToggleQ.setChecked(false);
		panel.tipSection.setVisibility((panel.tipToggleJ.isChecked()) ? View.VISIBLE : View.GONE);
		panel.app.mainActivity.showPage(0);
	}

	public MenuToggleClickListener(TipMenuDialog tp, String t) {
		panel = tp;
		tag = t;
	}
}
