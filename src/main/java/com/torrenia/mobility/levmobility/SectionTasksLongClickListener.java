/*
 * Long-press handler for the tasks section header. It logs the press, shows help titled with the
 * tasks section string under the "tasks" key, then fires the header's normal click.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class SectionTasksLongClickListener implements View.OnLongClickListener {

    public final DialogFactory.GroupSettingsSection sectionHolder;
    public final String logTag;

    public SectionTasksLongClickListener(DialogFactory.GroupSettingsSection _parent, DialogFactory _sections, String _tag) {
        sectionHolder = _parent;
        logTag = _tag;
    }

    @Override
    public boolean onLongClick(View v) {
        sectionHolder.outer.app.logEvent(logTag, "pressed(long) llGroupSectionTasks", Analytics.LOG_CATEGORY, R.id.llGroupSectionTasks);
        sectionHolder.outer.showHelp(sectionHolder.outer.resources.getString(R.string.section_tasks), "tasks");
        sectionHolder.header.performClick();
        // Returning true consumes the long press, so Android sends no ordinary click for this
        // gesture; the performClick above supplies it instead.
        return true;
    }
}
