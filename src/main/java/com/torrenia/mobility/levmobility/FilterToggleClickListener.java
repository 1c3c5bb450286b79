/*
 * Each click shows or hides a settings section's filter-by-type panel. It unchecks the toggle and
 * hides the filter prompt first, then has the section bring its filter toggles up to date.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class FilterToggleClickListener implements View.OnClickListener
{
    public final DialogFactory.SettingsSection owner;

    public FilterToggleClickListener(DialogFactory.SettingsSection owner_, DialogFactory g)
    { this.owner = owner_; }

    @Override
    public void onClick(final View view)
    {

        owner.typeFilterToggle.setChecked(false);
        owner.filterPromptText.setVisibility(View.GONE);

        // Any state other than GONE, INVISIBLE included, counts as open and becomes GONE. Only
        // GONE becomes VISIBLE.
        owner.filterByTypeLayout.setVisibility(
                owner.filterByTypeLayout.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);

        owner.updateFilterToggles();
    }
}
