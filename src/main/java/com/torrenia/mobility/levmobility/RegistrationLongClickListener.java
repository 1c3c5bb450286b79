/*
 * On a long press in a story event menu, finds the event's member in the group store by group id
 * and member id. It then opens a MemberDialog for the matching group item and dismisses the menu.
 * Nothing opens when no row matches, and any exception is logged.
 */
package com.torrenia.mobility.levmobility;

import android.database.Cursor;
import android.view.View;
import android.widget.ToggleButton;

public class RegistrationLongClickListener implements View.OnLongClickListener {
    public final StoryEventMenuDialog row;
    public final String logTag;

    public RegistrationLongClickListener(StoryEventMenuDialog row, String logTag) {
        this.row = row;
        this.logTag = logTag;
    }

    @Override
    public boolean onLongClick(View v) {
        ((ToggleButton)v).setChecked(false);

        try{
            // The filter is formatted with the app's query locale; for example, group 12 and
            // member 7 give `RegGroupID=12 AND RegGroupMemberID=7`.
            String filter = String.format(row.app.queryLocale, "RegGroupID=%d", row.owner.groupId.intValue());
            filter += String.format(row.app.queryLocale, " AND RegGroupMemberID=%d", row.event.memberId.intValue());
            Cursor mItems = row.app.database.groupStore.query(filter, null, null);
            try {
                mItems.moveToFirst();
                // Only the first row is used; with zero rows the menu stays open.
                if (mItems.getCount() > 0) {
                    TaskData.GroupStore.GroupMember dataSet = row.app.database.groupStore.fromCursor(mItems);

                    Lev_ThisApplication.GroupItem result = row.mainPage.groupSections.findGroupItem(dataSet);
                    new MemberDialog(row.mainPage, result).show(false);

                    row.dialog.dismiss();
                }
            } finally {
                // The cursor is closed in `finally`, even when reading it or opening the dialog
                // throws.
                mItems.close();
            }
        }
        catch (Exception ex) {
            row.app.logError(logTag, ex, null);
        }

        // Returning false leaves the long press unconsumed, so the view may still treat the
        // release as a normal click.
        return false;
    }
}
