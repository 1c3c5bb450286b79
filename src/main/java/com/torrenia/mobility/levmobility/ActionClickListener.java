/*
 * Forwards any click to the settings section's collectEventTypeFilter; the clicked view is not
 * consulted.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection holder;

    public ActionClickListener(DialogFactory.SettingsSection settingsSection, DialogFactory groupSections) {
        this.holder = settingsSection;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.holder.collectEventTypeFilter();
    }
}
