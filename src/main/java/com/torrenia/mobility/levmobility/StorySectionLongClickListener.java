package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

/**
 * Open the Help topic on story filters.
 */
public class StorySectionLongClickListener implements View.OnLongClickListener {

    public final String tag;
    public final GroupSections.SettingsSection storySection;

    public StorySectionLongClickListener(final GroupSections.SettingsSection storySection, final GroupSections groups, final String tag) {
        this.storySection = storySection;
        this.tag = tag;
    }

    @Override
    public boolean onLongClick(View v) {
        storySection.groupSections.app.logButtonPress(this.tag, "pressed(long) llGroupSectionStory", Telemetry.Analytics.pressEvent, R.id.llGroupSectionStory);
        // Show the story help topic, titled with the localized section name.
        storySection.groupSections.showHelp(storySection.groupSections.resources.getString(R.string.section_story), "story");
        // Also click the section layout, so a long press does what a tap does.
        storySection.sectionLayout.performClick();
        // Returning true marks the long press as consumed.
        return true;
    }

}
