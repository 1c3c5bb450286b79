/*
 * Sets filterNewToggle to its own current checked state, which leaves it as the click left it, and
 * then refreshes the settings section so the section reflects that state.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class RefreshToggleListener implements View.OnClickListener {

    public final DialogFactory.SettingsSection settings;

    public RefreshToggleListener(
        DialogFactory.SettingsSection settings,
        DialogFactory parent) {

        this.settings = settings;
    }

    @Override
    public void onClick(View v) {

        settings.filterNewToggle.setChecked(settings.filterNewToggle.isChecked());
        settings.refreshSection();
    }
}
