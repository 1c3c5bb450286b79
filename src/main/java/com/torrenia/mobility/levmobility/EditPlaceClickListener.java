/*
 * Responds to a click on a places section's edit-place toggle. It logs the press and unchecks the
 * toggle so it acts like a momentary button. When a place is selected, it starts a RunTask for
 * that place, passing the place's name, the main activity and its context.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

//^ tbPlacesEditPlace
public class EditPlaceClickListener implements View.OnClickListener {

    public final DialogFactory.PlacesSection places;

    public final String logTag;

    public EditPlaceClickListener(
        DialogFactory.PlacesSection places,
        DialogFactory parent,
        String logTag) {

        this.places = places;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {

        places.outer.app.logEvent(logTag, "pressed tbPlacesEditPlace", Analytics.UI_ACTION.CLICK, R.id.tbPlacesEditPlace);
        // The cast assumes this listener is attached to a ToggleButton; any other view type throws
        // ClassCastException here.
        ToggleButton editPlaceButton = (ToggleButton) v;
        editPlaceButton.setChecked(false);
        // With no place selected, the click only logs and resets the toggle.
        if (places.selectedPlace != null) {
            new RunTask(places.outer.app.mainActivity.activityContext, null, places.selectedPlace.name, places.selectedPlace, places.outer.app.mainActivity);
        }
    }
}
