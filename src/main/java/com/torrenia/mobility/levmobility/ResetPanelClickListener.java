/*
 * Leaves the filter-by-type view of the settings section. It unchecks the go toggle, collects the
 * chosen event types, switches back to the filter group layout, then updates the toggles and
 * refreshes.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ResetPanelClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection panel;

    public ResetPanelClickListener(DialogFactory.SettingsSection panel, DialogFactory host) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.typeGoToggle.setChecked(false);
        // Types are collected before the layout swap, so the toggle update and refresh come after
        // the selection is gathered.
        panel.collectEventTypeFilter();
        panel.filterGroupLayout.setVisibility(View.VISIBLE);
        panel.filterByTypeLayout.setVisibility(View.GONE);
        panel.updateFilterToggles();
        panel.refreshSection();
    }
}
