/*
 * A long press on the map section performs a click on the header layout, then shows help titled
 * with section_map under the "map" key. It returns true, so the long press counts as consumed.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class GroupMapLongClickListener implements View.OnLongClickListener {

    public final DialogFactory.MapSection holder;
    public final String tag;

    @Override
    public boolean onLongClick(View view) {
        holder.outer.app.logEvent(tag, "pressed(long) llGroupSectionMap", AppLogger.CATEGORY_UI, R.id.llGroupSectionMap);
        holder.headerLayout.performClick();
        holder.outer.showHelp(holder.outer.resources.getString(R.string.section_map), "map");
        return true;
    }

    public GroupMapLongClickListener(DialogFactory.MapSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

}
