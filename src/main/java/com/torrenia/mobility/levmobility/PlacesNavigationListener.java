/*
 * Places-section button that logs the press, unchecks the clicked toggle so it behaves as a plain
 * button, and calls the places section's openSatNav.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class PlacesNavigationListener implements View.OnClickListener {
    public final DialogFactory.PlacesSection holder;
    public final String tag;

    public PlacesNavigationListener(final DialogFactory.PlacesSection holder, final DialogFactory outer, final String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(final View v) {
        holder.outer.app.logEvent(tag, "pressed tbPlacesNavigation", Analytics.BUTTON_PRESS, R.id.tbPlacesNavigation);
        ((ToggleButton) v).setChecked(false);
        holder.openSatNav();
    }
}
