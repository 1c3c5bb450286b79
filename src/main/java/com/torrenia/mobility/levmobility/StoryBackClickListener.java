/*
 * Back toggle for the story view held by the settings section: it logs the press and unchecks the
 * toggle so it never stays checked, then calls closeIfOpen on that section.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class StoryBackClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection holder;
    public final String tag;

    public StoryBackClickListener(DialogFactory.SettingsSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(tag, "pressed tbStoryBack", AppLogger.EVENT_PRESS, R.id.tbStoryBack);
        holder.backToggle.setChecked(false);
        holder.closeIfOpen();
    }
}
