package com.torrenia.mobility.levmobility;

import android.view.View;

/**
 * Any click re-reads the event type filter from the settings section.
 */
public class SectionClickListener implements View.OnClickListener {
    public final GroupSections.SettingsSection holder;

    public SectionClickListener(GroupSections.SettingsSection holder, GroupSections owner) {
        this.holder = holder;
    }
    @Override
    public void onClick(View view) {
        holder.collectEventTypeFilter();
    }
}
