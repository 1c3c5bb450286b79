package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

/**
 * Toggles the story section from its header: an open story gives way to the default sections,
 * a closed one is opened alone after every section is reset and hidden.
 */
public class StoryToggleClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection storySection;
    public final String tag;

    public StoryToggleClickListener(final DialogFactory.SettingsSection storySection, final DialogFactory groups, final String tag) {
        this.storySection = storySection;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        try {
            // A visible detail means the story is open, so this tap closes it.
            final boolean hide = (storySection.detailLayout.getVisibility() == View.VISIBLE);
            storySection.outer.app.logEvent(tag, "pressed llGroupSectionStory" + (hide ? " HIDE" : " SHOW"), Analytics.BUTTON_PRESS, R.id.llGroupSectionStory);
            if (hide) {
                if (storySection.outer.app.config.traceSections)
                    storySection.outer.app.logEvent(tag, "renderSectionsDefault via llGroupSectionStory HIDE", Analytics.BUTTON_PRESS, R.id.llGroupSectionStory);
                storySection.outer.renderDefaultSections();
            } else {
                storySection.outer.resetSections();
                storySection.outer.hideAllSections();
                storySection.openSection();
            }
        } catch (Exception e) {
            storySection.outer.app.logError(tag, e, null);
        }
    }
}
