package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

/**
 * Handles the clear goto place button.
 */
public class ClearGotoPlaceClickListener implements View.OnClickListener {

    public final String tag;
    public final GroupSections.PlacesSection placesSection;
    public ClearGotoPlaceClickListener(final GroupSections.PlacesSection placesSection, final GroupSections groups, final String tag) {
        this.placesSection = placesSection;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        placesSection.groupSections.app.logButtonPress(this.tag, "pressed tbPlacesClearGotoPlace", Telemetry.Analytics.pressEvent, R.id.tbPlacesClearGotoPlace);

        final ToggleButton contactsSortButton = (ToggleButton)v;
        // Uncheck at once so the toggle behaves as a push button.
        contactsSortButton.setChecked(false);

        // Same call as the edit goto place button: a GotoPlaceDialog with a null place.
        new GotoPlaceDialog(null, placesSection.groupSections.app.mainActivity.activityContext, placesSection.groupSections.app.mainActivity);
    }

}
