/*
 * Places-section button that logs the press and unchecks the clicked toggle so it never stays on.
 * It then opens a new JourneyDialog for the main activity's current page state.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class PlacesJourneyListener implements View.OnClickListener {
    public final DialogFactory.PlacesSection holder;
    public final String tag;

    public PlacesJourneyListener(final DialogFactory.PlacesSection holder, final DialogFactory outer, final String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(final View v) {
        holder.outer.app.logEvent(tag, "pressed tbPlacesJourney", Analytics.BUTTON_PRESS, R.id.tbPlacesJourney);
        ((ToggleButton) v).setChecked(false);
        new JourneyDialog(holder.outer.app.mainActivity.pageState, holder.outer.app.mainActivity);
    }
}
