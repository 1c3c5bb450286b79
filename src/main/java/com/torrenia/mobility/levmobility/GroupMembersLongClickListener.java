/*
 * Long press on the all-members row: it logs the press and shows help under the key "members",
 * titled with the users or members section string depending on app.showUsers, then clicks the
 * section header.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class GroupMembersLongClickListener implements View.OnLongClickListener {
    public final DialogFactory.MemberSection holder;
    public final String tag;

    public GroupMembersLongClickListener(DialogFactory.MemberSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }
    @Override
    public boolean onLongClick(View v) {
        holder.outer.app.logEvent(tag, "pressed(long) llGroupSectionAllMembers", AppLogger.EVENT_PRESS, R.id.llGroupSectionAllMembers);
        holder.outer.showHelp(holder.outer.resources.getString(
                holder.outer.app.showUsers
                        ? R.string.section_users
                        : R.string.section_members)
                , "members");
        holder.header.performClick();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
