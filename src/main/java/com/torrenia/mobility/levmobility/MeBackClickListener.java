package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

/**
 * Shows default group sections.
 */
public class MeBackClickListener implements View.OnClickListener {

    public final String tag;
    public final GroupSections.DeviceItemView meSection;

    public MeBackClickListener(final GroupSections.DeviceItemView meSection, final GroupSections groups, final String tag)
    {
        this.meSection = meSection;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        meSection.groupSections.app.logButtonPress(this.tag, "pressed tbMeBack", Telemetry.Analytics.pressEvent, R.id.tbMeBack);

        // The toggle is always reset. Default sections are rendered only while this section is
        // open, so a click on a closed section does nothing else.
        meSection.backButton.setChecked(false);
        if (meSection.isOpen) {
            meSection.groupSections.renderDefaultSections();
        }
    }
}
