/*
 * Handles a press on the section's filter control. It unchecks the filter toggle, and if the
 * filter group is hidden it shows it, hides the by-type layout and updates the toggles. Otherwise
 * it collects the chosen event types, keeps the group visible and refreshes the section.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class SectionExpandClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection section;

    public void onClick(View view) {
        this.section.filterToggle.setChecked(false);
        // The first press only opens the filter group; a later press, with the group already
        // visible, applies the type filter.
        if (this.section.filterGroupLayout.getVisibility() == View.GONE) {
            this.section.filterGroupLayout.setVisibility(View.VISIBLE);
            this.section.filterByTypeLayout.setVisibility(View.GONE);
            this.section.updateFilterToggles();
            return;
        }
        this.section.collectEventTypeFilter();
        this.section.filterGroupLayout.setVisibility(View.VISIBLE);
        this.section.refreshSection();
    }

    public SectionExpandClickListener(DialogFactory.SettingsSection section, DialogFactory factory) {
        this.section = section;
    }
}
