/*
 * On a long press of the story section, logs the press and opens the story help topic under the
 * story section title. It then calls performClick on the section layout so that layout's click
 * listener runs too. Returning true consumes the long press, so Android does not also deliver a
 * normal click.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

/**
 * Open the Help topic on story filters.
 */
public class StorySectionLongClickListener implements View.OnLongClickListener {

    public final String tag;
    public final DialogFactory.SettingsSection storySection;

    public StorySectionLongClickListener(final DialogFactory.SettingsSection storySection, final DialogFactory groups, final String tag) {
        this.storySection = storySection;
        this.tag = tag;
    }

    @Override
    public boolean onLongClick(View v) {
        storySection.outer.app.logEvent(this.tag, "pressed(long) llGroupSectionStory", Analytics.pressEvent, R.id.llGroupSectionStory);
        storySection.outer.showHelp(storySection.outer.resources.getString(R.string.section_story), "story");
        storySection.sectionLayout.performClick();
        return true;
    }

}
