package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Back press in the story view. It unchecks the back toggle, then closes the view if it is open.
 */
public class StoryBackClickListener implements View.OnClickListener {
    public final GroupSections.SettingsSection holder;
    public final String tag;

    public StoryBackClickListener(GroupSections.SettingsSection holder, GroupSections owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        holder.owner.app.logPress(tag, "pressed tbStoryBack", AppLogger.EVENT_PRESS, R.id.tbStoryBack);
        holder.backToggle.setChecked(false);
        holder.closeIfOpen();
    }
}
