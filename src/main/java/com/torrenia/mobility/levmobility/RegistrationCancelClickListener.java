/*
 * Cancels registration from the registration panel: unchecks and logs the cancel toggle, stops
 * registration, clears the form, refreshes the views and returns to the main panel.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

public class RegistrationCancelClickListener implements View.OnClickListener {
    public final LevActivity_Start.RegistrationPanel registrationRow;
    public final String logTag;

    public RegistrationCancelClickListener(LevActivity_Start.RegistrationPanel registrationRow, LevActivity_Start host, String logTag) {
        this.registrationRow = registrationRow;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        registrationRow.cancelToggle.setChecked(false);
        // The text is read after unchecking, so the log records the toggle's unchecked label.
        registrationRow.app.logEvent(logTag, "pressed tbRegistrationCancel " + registrationRow.cancelToggle.getText().toString(),
                Analytics.CLICK, R.id.tbRegistrationCancel);

        // Registration is stopped before the form is cleared and the views updated, so the refresh
        // follows the stop.
        registrationRow.outer.stopRegistration();
        registrationRow.clearForm();
        registrationRow.outer.updateViews();

        registrationRow.outer.showMainPanel();
    }
}
