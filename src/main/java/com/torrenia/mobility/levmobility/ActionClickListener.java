package com.torrenia.mobility.levmobility;

import android.view.View;

/**
 * Every click re-reads the event type filter through the section; the clicked view is ignored.
 */
public class ActionClickListener implements View.OnClickListener {
    public final SettingsSection holder;

    public ActionClickListener(SettingsSection settingsSection, GroupSections groupSections) {
        this.holder = settingsSection;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.holder.collectEventTypeFilter();
    }
}
