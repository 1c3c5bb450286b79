/*
 * Handles the back button of the device item view. It logs the press and unchecks the toggle, then
 * asks the factory to render its default sections only when the view is expanded. On a collapsed
 * view nothing else happens.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

/**
 * Shows default group sections.
 */
public class MeBackClickListener implements View.OnClickListener {

    public final String tag;
    public final DialogFactory.DeviceItemView meSection;

    public MeBackClickListener(final DialogFactory.DeviceItemView meSection, final DialogFactory groups, final String tag)
    {
        this.meSection = meSection;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        meSection.outer.app.logEvent(this.tag, "pressed tbMeBack", Analytics.pressEvent, R.id.tbMeBack);

        meSection.backButton.setChecked(false);
        if (meSection.expanded) {
            meSection.outer.renderDefaultSections();
        }
    }
}
