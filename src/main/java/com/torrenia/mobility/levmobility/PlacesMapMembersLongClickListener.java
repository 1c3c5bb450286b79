package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Long press performs the map-members click first, then shows map help. Returning true stops a
 * click from following.
 */
public class PlacesMapMembersLongClickListener implements View.OnLongClickListener {
    public final GroupSections.PlacesSection holder;
    public final String tag;

    public PlacesMapMembersLongClickListener(GroupSections.PlacesSection holder, GroupSections owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }
    @Override
    public boolean onLongClick(View v) {
        holder.owner.app.logPress(tag, "pressed(long) tbPlacesMapMembers", AppLogger.EVENT_PRESS, R.id.tbPlacesMapMembers);
        holder.mapMembersButton.performClick();
        holder.owner.showHelp(holder.owner.resources.getString(R.string.section_map), "map");
        return true;
    }
}
