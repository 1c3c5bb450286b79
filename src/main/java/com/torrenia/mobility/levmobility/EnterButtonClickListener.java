/*
 * Handles the PIN screen's Enter button. It unchecks the holder's showPinToggle, logs the press as
 * a user action under the caller's tag, and then submits the typed text.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class EnterButtonClickListener implements View.OnClickListener {

    public final LevActivity_Start.PinEntryHolder parent;

    public final String logTag;

    public EnterButtonClickListener(LevActivity_Start.PinEntryHolder mad, LevActivity_Start host, String logTag) {
        this.parent = mad;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        // The toggle is reset before the PIN is submitted, so it already reads unchecked by the
        // time submitPin runs.
        parent.showPinToggle.setChecked(false);
        parent.app.logEvent(logTag,"pressed btnEnter",AppLogger.USER_ACTION,R.id.btnEnter);
        // The field's text goes through as it stands, including an empty string; nothing here
        // trims or checks it.
        parent.submitPin(parent.pinInput.getText().toString());
    }
}
