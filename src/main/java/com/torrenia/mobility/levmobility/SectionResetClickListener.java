/*
 * Resets the section's filters to their defaults. The off toggle ends checked, the member and
 * place toggles unchecked, and the type toggle checked with the default event types. The member
 * and place selections are cleared and the by-type layout is hidden.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class SectionResetClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection section;

    public void onClick(View view) {
        this.section.filterOffToggle.setChecked(true);
        this.section.filterGroupLayout.setVisibility(View.VISIBLE);
        this.section.memberFilterToggle.setChecked(false);
        this.section.placeFilterToggle.setChecked(false);
        this.section.typeFilterToggle.setChecked(true);
        // All of the state is reset before the toggles are updated and the section is refreshed at
        // the end, so both see the defaults.
        this.section.selectDefaultEventTypes();
        this.section.filterMemberId = null;
        this.section.filterMemberName = null;
        this.section.filterPlaceId = null;
        this.section.filterPlaceName = null;
        this.section.filterPlaceIcon = null;
        this.section.filterByTypeLayout.setVisibility(View.GONE);
        this.section.updateFilterToggles();
        this.section.refreshSection();
    }

    public SectionResetClickListener(DialogFactory.SettingsSection section, DialogFactory factory) {
        this.section = section;
    }
}
