package com.torrenia.mobility.levmobility;

import android.view.View;

public class SyncClickListener implements View.OnClickListener {
    public final GroupSections.SettingsSection target;

    public SyncClickListener(final GroupSections.SettingsSection target, final GroupSections outer) {
        this.target = target;
    }

    /**
     * Same action as ResetClickListener.
     */
    @Override
    public void onClick(View v) {
        target.collectEventTypeFilter();
    }
}
