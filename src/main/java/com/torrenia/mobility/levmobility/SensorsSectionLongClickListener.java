package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

/**
 * Open the Help topic on contact management.
 */
public class SensorsSectionLongClickListener implements View.OnLongClickListener {

    public final String tag;
    public final GroupSections.SensorSection sensorsSection;

    /**
     * The groups argument is not kept; shared state is reached through
     * sensorsSection.groupSections.
     */
    public SensorsSectionLongClickListener(final GroupSections.SensorSection sensorsSection, final GroupSections groups, final String tag) {
        this.sensorsSection = sensorsSection;
        this.tag = tag;
    }

    @Override
    public boolean onLongClick(View v) {
        sensorsSection.groupSections.app.logButtonPress(this.tag, "pressed(long) llGroupSectionSensors", Telemetry.Analytics.pressEvent, R.id.llGroupSectionSensors);
        sensorsSection.groupSections.showHelp(sensorsSection.groupSections.resources.getString(R.string.section_contacts), "contacts");
        // After showing help, also click the header so a long press does what a tap does.
        sensorsSection.headerLayout.performClick();
        // Returning true marks the long press as consumed.
        return true;
    }

}
