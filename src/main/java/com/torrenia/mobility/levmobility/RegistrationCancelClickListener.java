package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

/**
 * Cancels a registration in progress and returns to the main panel.
 */
public class RegistrationCancelClickListener implements View.OnClickListener {
    public final LevActivity_Start.RegistrationPanel registrationRow;
    public final String logTag;

    public RegistrationCancelClickListener(LevActivity_Start.RegistrationPanel registrationRow, LevActivity_Start host, String logTag) {
        this.registrationRow = registrationRow;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        // Unchecked before logging, so the logged label is the toggle's unchecked text.
        registrationRow.cancelToggle.setChecked(false);
        registrationRow.app.logAction(logTag, "pressed tbRegistrationCancel " + registrationRow.cancelToggle.getText().toString(),
                Lev_Debug.Analytics.CLICK, R.id.tbRegistrationCancel);

        // Registration is stopped before the form is cleared and the views are refreshed.
        registrationRow.host.stopRegistration();
        registrationRow.clearForm();
        registrationRow.host.updateViews();

        registrationRow.host.showMainPanel();
    }
}
