/*
 * Makes the settings section's filter group layout visible, then opens a StoryFilterMemberDialog
 * for the section's activity, the main activity and the outer section.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class OpenSearchClickListener implements View.OnClickListener {

    public final DialogFactory.SettingsSection settings;

    public OpenSearchClickListener(
        DialogFactory.SettingsSection settings,
        DialogFactory parent) {

        this.settings = settings;
    }

    @Override
    public void onClick(View v) {

        settings.filterGroupLayout.setVisibility(View.VISIBLE);
        new StoryFilterMemberDialog(settings.activity, settings.outer.app.mainActivity, settings.outer.sectionS);
    }
}
