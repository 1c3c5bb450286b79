package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class RefreshToggleListener implements View.OnClickListener {

    public final GroupSections.SettingsSection settings;

    public RefreshToggleListener(
        GroupSections.SettingsSection settings,
        GroupSections parent) {

        this.settings = settings;
    }

    /**
     * The checked state the tap produced is kept; the section is then refreshed to match it.
     */
    @Override
    public void onClick(View v) {

        settings.filterNewToggle.setChecked(settings.filterNewToggle.isChecked());
        settings.refreshSection();
    }
}
