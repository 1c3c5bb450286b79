package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class GroupSectionTasksClickListener implements View.OnClickListener {

    public final String tag;
    public final GroupSections.GroupSettingsSection holder;

    public GroupSectionTasksClickListener(GroupSections.GroupSettingsSection holder, GroupSections owner, String tag) {
        super();
        this.holder = holder;
        this.tag = tag;
    }


    /**
     * The very first click long-clicks the header instead of toggling, and the cleared flag is
     * saved under "FirstClickTasks" so this happens once. Later clicks toggle the section.
     */
    @Override
    public void onClick(View v) {
        try {
            if (holder.groupSections.app.firstClickTasks) {
                holder.groupSections.app.firstClickTasks = false;
                // commit writes synchronously, so the flag is stored before the long click runs.
                holder.groupSections.app.sharedPreferences.edit().putBoolean("FirstClickTasks", holder.groupSections.app.firstClickTasks).commit();
                holder.header.performLongClick();
            } else {
                boolean isClose = (holder.detail.getVisibility() == View.VISIBLE);
                holder.groupSections.app.logAction(tag, "pressed llGroupSectionTasks" + (isClose ? " HIDE" : " SHOW"), Analytics.EVENT_PRESSED, R.id.llGroupSectionTasks);
                if (isClose) {
                    if (holder.groupSections.app.config.verboseLogging)
                        holder.groupSections.app.logAction(tag, "renderSectionsDefault via llGroupSectionTasks HIDE", Analytics.EVENT_PRESSED, R.id.llGroupSectionTasks);
                    holder.groupSections.renderDefaultSections();
                } else {
                    // Reset and hide all sections before opening this one, so only this section is
                    // shown.
                    holder.groupSections.resetSections();
                    holder.groupSections.hideAllSections();
                    holder.open();
                }
            }
        } catch (Exception e) {
            holder.groupSections.app.logException(tag, e, null);
        }
    }


}
