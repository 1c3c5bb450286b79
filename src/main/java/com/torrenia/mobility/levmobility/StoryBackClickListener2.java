/*
 * Handles a tap on the second story back button: it logs the press, clears the settings section's
 * back toggle, and asks the section to close if it is open.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class StoryBackClickListener2 implements View.OnClickListener
{
    public final String tag;
    public final DialogFactory.SettingsSection holder;

    @Override
    public void onClick(View v)
    {

        holder.app().logDebug(tag, "pressed tbStoryBack2", AppLogger.LOG_LEVEL, R.id.tbStoryBack2);
        holder.back2Toggle.setChecked(false);
        // closeIfOpen runs after the toggle is cleared, so the button never stays checked after a
        // tap.
        holder.closeIfOpen();
    }

    public StoryBackClickListener2(DialogFactory.SettingsSection holderArg, DialogFactory factoryArg, String tagArg)
    {

        holder = holderArg;
        tag = tagArg;
    }
}
