/*
 * Unregister button of the registration panel: it unchecks the toggle, logs the press with the
 * button's label, and calls the panel's unregister. The label is read after setChecked, so a
 * ToggleButton logs its off-state text.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class UnregisterClickListener implements View.OnClickListener {
    public final LevActivity_Start.RegistrationPanel holder;
    public final String tag;

    public UnregisterClickListener(final LevActivity_Start.RegistrationPanel holder, final LevActivity_Start outer, final String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        holder.unregisterButton.setChecked(false);
        holder.app.logEvent(tag, "pressed tbRegistrationUnregister " + holder.unregisterButton.getText().toString(), Analytics.BUTTON_PRESS, R.id.tbRegistrationUnregister);
        holder.unregister();
    }
}
