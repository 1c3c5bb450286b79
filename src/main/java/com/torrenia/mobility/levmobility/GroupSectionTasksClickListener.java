/*
 * Handles clicks on the group tasks section header. The first click ever, tracked by a flag kept
 * in shared preferences, becomes a long click on the header instead. Later clicks toggle the
 * section: a visible detail sends the dialog back to its default sections, otherwise all sections
 * are reset and hidden and this one is opened. Exceptions are logged, not thrown.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class GroupSectionTasksClickListener implements View.OnClickListener {

    public final String tag;
    public final DialogFactory.GroupSettingsSection holder;

    public GroupSectionTasksClickListener(DialogFactory.GroupSettingsSection holder, DialogFactory owner, String tag) {
        super();
        this.holder = holder;
        this.tag = tag;
    }


    @Override
    public void onClick(View v) {
        try {
            if (holder.outer.app.firstClickTasks) {
                holder.outer.app.firstClickTasks = false;
                // The in-memory flag is cleared first, so false is what gets stored; commit writes
                // it synchronously.
                holder.outer.app.sharedPreferences.edit().putBoolean("FirstClickTasks", holder.outer.app.firstClickTasks).commit();
                holder.header.performLongClick();
            } else {
                // A visible detail means this click closes the section.
                boolean isClose = (holder.detail.getVisibility() == View.VISIBLE);
                holder.outer.app.logEvent(tag, "pressed llGroupSectionTasks" + (isClose ? " HIDE" : " SHOW"), Analytics.EVENT_PRESSED, R.id.llGroupSectionTasks);
                if (isClose) {
                    if (holder.outer.app.config.verboseLogging)
                        holder.outer.app.logEvent(tag, "renderSectionsDefault via llGroupSectionTasks HIDE", Analytics.EVENT_PRESSED, R.id.llGroupSectionTasks);
                    holder.outer.renderDefaultSections();
                } else {
                    // Every section is reset and hidden before this one opens, so only it stays
                    // shown.
                    holder.outer.resetSections();
                    holder.outer.hideAllSections();
                    holder.open();
                }
            }
        } catch (Exception e) {
            holder.outer.app.logError(tag, e, null);
        }
    }


}
