/*
 * Handles the default event type toggle. It unchecks the toggle right away so it acts as a push
 * button, then asks the story section to select its default event types.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

/**
 * Sets the event type filters to the default event types.
 */
public class StoryToggleClickListener2 implements View.OnClickListener {

    public final DialogFactory.SettingsSection storySection;

    public StoryToggleClickListener2(final DialogFactory.SettingsSection storySection, final DialogFactory groups) {
        this.storySection = storySection;
    }

    @Override
    public void onClick(View v) {
        storySection.typeDefaultToggle.setChecked(false);
        storySection.selectDefaultEventTypes();
    }

}
