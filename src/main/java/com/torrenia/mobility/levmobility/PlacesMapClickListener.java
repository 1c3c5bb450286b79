/*
 * When the places map toggle is tapped, this opens the map activity in group mode. It adds a
 * show-place extra when the section has a selected place.
 */
package com.torrenia.mobility.levmobility;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class PlacesMapClickListener implements View.OnClickListener {
    public final DialogFactory.PlacesSection holder;
    public final String logTag;

    public PlacesMapClickListener(DialogFactory.PlacesSection holder, DialogFactory panel, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View tbPlacesMapZZZ) {
        holder.outer.app.logEvent(logTag, "pressed tbPlacesMapZZZ", AppLogger.LOG_UI, R.id.tbPlacesMapZZZ);
        // The clicked view is cast to ToggleButton, so this listener must only be attached to
        // toggle buttons.
        ToggleButton toggleButton = (ToggleButton) tbPlacesMapZZZ;
        toggleButton.setChecked(false);
        Intent displayMap = new Intent(holder.outer.context, LevActivityFrag_Map.class);
        displayMap.putExtra("MapMode", "MobilityGroup");
        // Only the presence of this extra signals a selected place; the place itself is not put in
        // the intent.
        if (holder.selectedPlace != null) displayMap.putExtra("ShowPlace", "ShowPlace");
        holder.outer.app.mainActivity.startActivity(displayMap);
    }
}
