/*
 * Header click handler for the sensors section. While the stored first-click flag is set, a click
 * clears it, saves it to shared preferences and runs the header's long-click action instead of
 * toggling. Later clicks toggle the section: visible content collapses to the default sections,
 * otherwise all sections are reset and hidden before this one opens. Exceptions are logged.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class SensorsSectionListener implements View.OnClickListener {
    public final DialogFactory.SensorSection holder;
    public final String tag;

    public SensorsSectionListener(final DialogFactory.SensorSection holder, final DialogFactory outer, final String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        try {
            if (holder.outer.app.firstClickSensors) {
                holder.outer.app.firstClickSensors = false;
                // commit writes the flag synchronously before the long click runs, so the
                // first-click path is not taken again after a restart.
                holder.outer.app.sharedPreferences.edit().putBoolean("FirstClickSensors", holder.outer.app.firstClickSensors).commit();
                holder.headerLayout.performLongClick(); //first click triggers the header's long-click action
            }
            else {
                final boolean hide = (holder.contentLayout.getVisibility() == View.VISIBLE);
                holder.outer.app.logEvent(tag, "pressed llGroupSectionSensors" + (hide ? " HIDE" : " SHOW"), Analytics.BUTTON_PRESS, R.id.llGroupSectionSensors);
                if (hide) {
                    if (holder.outer.app.config.traceSections)
                        holder.outer.app.logEvent(tag, "renderSectionsDefault via llGroupSectionSensors HIDE", Analytics.BUTTON_PRESS, R.id.llGroupSectionSensors);
                    holder.outer.renderDefaultSections();
                } else {
                    holder.outer.resetSections();
                    holder.outer.hideAllSections();
                    holder.openSection();
                }
            }
        } catch (Exception eSection) {
            holder.outer.app.logError(tag, eSection, null);
        }
    }
}
