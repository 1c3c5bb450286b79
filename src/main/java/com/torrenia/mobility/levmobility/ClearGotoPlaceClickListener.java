package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

/**
 * Handles the clear goto place button.
 */
public class ClearGotoPlaceClickListener implements View.OnClickListener {

    public final String tag;
    public final DialogFactory.PlacesSection placesSection;
    public ClearGotoPlaceClickListener(final DialogFactory.PlacesSection placesSection, final DialogFactory groups, final String tag) {
        this.placesSection = placesSection;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        placesSection.outer.app.logEvent(this.tag, "pressed tbPlacesClearGotoPlace", Analytics.pressEvent, R.id.tbPlacesClearGotoPlace);

        final ToggleButton contactsSortButton = (ToggleButton)v;
        // Uncheck at once so the toggle behaves as a push button.
        contactsSortButton.setChecked(false);

        // Same call as the edit goto place button: the goto place dialog with a null place.
        new SelectGotoPlaceDialog(null, placesSection.outer.app.mainActivity.activityContext, placesSection.outer.app.mainActivity);
    }

}
