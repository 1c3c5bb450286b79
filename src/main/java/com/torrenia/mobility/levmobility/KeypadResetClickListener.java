/*
 * Clears the group link dialog's numeric keypad. It unchecks the clear button, restores the
 * 6-digit key prompt and empties the entered value. It also hides the OK and error texts and
 * disables both the keypad's Enter button and the dialog's OK button.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class KeypadResetClickListener implements
		View.OnClickListener {
	public final GroupLinkDialog.NumericKeypad holder;
	public KeypadResetClickListener(GroupLinkDialog.NumericKeypad aOwner, GroupLinkDialog aFragment) {
		holder=aOwner;
	}
	@Override
	public void onClick(final View v) {
		holder.btnClear.setChecked(false);
		holder.promptText.setText(holder.outer.resources.getString(R.string.keypad_6_digit_key_required));
		holder.valueText.setText("");
		holder.outer.okText.setVisibility(View.GONE);
		holder.outer.errorText.setVisibility(View.GONE);
		holder.btnEnter.setEnabled(false);
		holder.outer.dialog.okButton.setEnabled(false);
	}
}
