/*
 * Handles the registration edit button: it logs the press and marks the registration as editable
 * on the outer start activity. It shows the registration form only when the registration is not
 * locked, but editable is set either way.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

// ^ btnRegistrationEdit
public class RegistrationEditListener implements View.OnClickListener {

    public final LevActivity_Start.RegistrationPanel panel;
    public final String logTag;

    public RegistrationEditListener(
        LevActivity_Start.RegistrationPanel panel,
        LevActivity_Start host,
        String logTag) {

        this.panel = panel;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {

        panel.app.logEvent(logTag, "pressed btnRegistrationEdit", Analytics.UI_ACTION.CLICK, R.id.btnRegistrationEdit);
        panel.outer.setRegistrationEditable(true);
        if (!panel.outer.isRegistrationLocked()) {
            panel.showRegistrationForm();
        }
    }
}
