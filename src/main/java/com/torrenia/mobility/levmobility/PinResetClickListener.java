/*
 * Clicking the PIN reset toggle unchecks it, restores the required-PIN prompt from resources and
 * clears the PIN typed so far.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class PinResetClickListener implements View.OnClickListener {
	public final LevActivity_Start.PinEntryHolder holder;

	@Override
	public void onClick(View v) {
		holder.resetToggle.setChecked(false);
		holder.promptText.setText(holder.context.getString(R.string.keypad_6_digit_pin_required));
		holder.pinText.setText("");
	}

	public PinResetClickListener(LevActivity_Start.PinEntryHolder h, LevActivity_Start a) {
		holder = h;
	}
}
