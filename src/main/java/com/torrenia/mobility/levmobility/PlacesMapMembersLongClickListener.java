/*
 * Long press on the map-members toggle: it performs the toggle's normal click first, then shows
 * the map section help under the key "map".
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class PlacesMapMembersLongClickListener implements View.OnLongClickListener {
    public final DialogFactory.PlacesSection holder;
    public final String tag;

    public PlacesMapMembersLongClickListener(DialogFactory.PlacesSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }
    @Override
    public boolean onLongClick(View v) {
        holder.outer.app.logEvent(tag, "pressed(long) tbPlacesMapMembers", AppLogger.EVENT_PRESS, R.id.tbPlacesMapMembers);
        holder.mapMembersButton.performClick();
        holder.outer.showHelp(holder.outer.resources.getString(R.string.section_map), "map");
        // Returning true marks the long press as handled, so it is not also delivered as a click.
        return true;
    }
}
