package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class GroupMapLongClickListener implements View.OnLongClickListener {

    public final GroupSections.MapSection holder;
    public final String tag;

    @Override
    public boolean onLongClick(View view) {
        holder.owner.app.log(tag, "pressed(long) llGroupSectionMap", AppLogger.CATEGORY_UI, R.id.llGroupSectionMap);
        // Clicks the header first, then shows the map help. Returning true consumes the long
        // press.
        holder.headerLayout.performClick();
        holder.owner.showHelp(holder.owner.resources.getString(R.string.section_map), "map");
        return true;
    }

    public GroupMapLongClickListener(GroupSections.MapSection holder, GroupSections owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

}
