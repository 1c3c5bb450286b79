/*
 * On a long press of the sensors section, logs the press and opens help with the contacts section
 * title and the contacts topic. It then calls performClick on the header so the header's click
 * listener runs too. Returning true consumes the long press.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

/**
 * Open the Help topic on contact management.
 */
public class SensorsSectionLongClickListener implements View.OnLongClickListener {

    public final String tag;
    public final DialogFactory.SensorSection sensorsSection;

    public SensorsSectionLongClickListener(final DialogFactory.SensorSection sensorsSection, final DialogFactory groups, final String tag) {
        this.sensorsSection = sensorsSection;
        this.tag = tag;
    }

    @Override
    public boolean onLongClick(View v) {
        sensorsSection.outer.app.logEvent(this.tag, "pressed(long) llGroupSectionSensors", Analytics.pressEvent, R.id.llGroupSectionSensors);
        sensorsSection.outer.showHelp(sensorsSection.outer.resources.getString(R.string.section_contacts), "contacts");
        sensorsSection.headerLayout.performClick();
        return true;
    }

}
