/*
 * Handles a tap on the edit goto place button. It logs the tap, unchecks the tapped toggle and
 * creates a goto place dialog with a null place.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

/**
 * Handles the edit goto place button.
 */
public class PlacesGotoPlaceClickListener implements View.OnClickListener {

    public final String tag;
    public final DialogFactory.PlacesSection placesSection;

    public PlacesGotoPlaceClickListener(final DialogFactory.PlacesSection placesSection, final DialogFactory groups, final String tag) {
        this.placesSection = placesSection;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        placesSection.outer.app.logEvent(this.tag, "pressed tbPlacesEditGotoPlace", Analytics.pressEvent, R.id.tbPlacesEditGotoPlace);

        // The clicked view is cast to ToggleButton, so this listener must be attached to a
        // ToggleButton or the cast throws ClassCastException.
        final ToggleButton contactsSortButton = (ToggleButton)v;
        contactsSortButton.setChecked(false);

        // Null is passed as the place argument, and the created dialog object is not kept in a
        // field.
        new SelectGotoPlaceDialog(null, placesSection.outer.app.mainActivity.activityContext, placesSection.outer.app.mainActivity);
    }

}
