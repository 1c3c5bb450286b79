/*
 * Handles a tap on the all-groups button: it logs the press, asks the groups panel to fetch all
 * groups, then clears the toggle's check and hint, highlights it and refreshes the panel with the
 * main activity's current view.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

/**
 * Click Listener for tbAllGroups
 */
public class AllGroupsClickListener implements View.OnClickListener
{
    public final String tag;
    public final DialogFactory.GroupMenuSection holder;

    @Override
    public void onClick(View v)
    {
        holder.app().logDebug(tag, "pressed tbAllGroups", AppLogger.LOG_LEVEL, R.id.tbAllGroups);
        holder.app().mainActivity.groupsPanel.fetchAllGroups(false);
        holder.mbAllGroups.setChecked(false);
        holder.mbAllGroups.setHint(null);
        holder.app().mainActivity.highlightButton(holder.mbAllGroups);
        // The refresh runs after the fetch request and the button changes, using whatever view the
        // main activity is showing at that moment.
        holder.app().mainActivity.groupsPanel.refresh(holder.app().mainActivity.currentView, true);
    }

    public AllGroupsClickListener(DialogFactory.GroupMenuSection holderArg, DialogFactory factoryArg, String tagArg)
    {

        holder = holderArg;
        tag = tagArg;
    }
}
