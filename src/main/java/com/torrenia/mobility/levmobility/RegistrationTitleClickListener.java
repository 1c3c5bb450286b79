/*
 * Handles taps on the start activity's registration title row. It logs the press, asks the
 * activity to show the registration title and toggles the panel's details.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class RegistrationTitleClickListener implements
		View.OnClickListener {
	public final String tag;
	public final LevActivity_Start.RegistrationPanel holder;

    public RegistrationTitleClickListener(LevActivity_Start.RegistrationPanel aSection, LevActivity_Start aFragment, final String aTag) {
		holder=aSection;
		tag = aTag;
	}
	@Override
	public void onClick(View v) {
		holder.app.logEvent(tag, "pressed llRegistrationTitleRow", AppLogger.LOG_LEVEL_CLICKS, R.id.llRegistrationTitleRow);
		holder.outer.showRegistrationTitle();
		holder.toggleDetails();

		// Both refreshes run after toggleDetails, so they see the panel's new detail state.
		holder.outer.refreshRegistration();
		holder.outer.refreshState();
	}
}
