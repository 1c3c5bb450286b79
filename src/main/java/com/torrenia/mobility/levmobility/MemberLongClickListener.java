/*
 * On a long press of an event's member toggle, looks up that member in the group store using the
 * owner's group id and the event's member id. If a row matches, it opens the member dialog for the
 * matching group item and closes the story event menu. Exceptions are logged.
 */
package com.torrenia.mobility.levmobility;

import android.database.Cursor;
import android.view.View;
import android.widget.ToggleButton;

public class MemberLongClickListener implements View.OnLongClickListener {

    public final StoryEventMenuDialog menu;

    public final String logTag;

    public MemberLongClickListener(
        StoryEventMenuDialog menu,
        String logTag) {

        this.menu = menu;

        this.logTag = logTag;
    }

    @Override
    public boolean onLongClick(View _v) {

        ToggleButton v = (ToggleButton) _v;
        // The toggle is unchecked first so it does not stay pressed.
        v.setChecked(false);

        try {

            // Builds a where clause such as "RegGroupID=12 AND RegGroupMemberID=34", formatted
            // with the app's query locale; both ids are narrowed to int.
            String sGroupID = String.format(menu.app.queryLocale, "RegGroupID=%d", Integer.valueOf(menu.owner.groupId.intValue()));
            sGroupID += String.format(menu.app.queryLocale, " AND RegGroupMemberID=%d", Integer.valueOf(menu.event.memberId.intValue()));

            Cursor cursor = menu.app.database.groupStore.query(sGroupID, null, null);
            try {
                cursor.moveToFirst();
                // Only the first row is used. With no match, nothing opens and the menu stays
                // open.
                if (cursor.getCount() > 0) {
                    TaskData.GroupStore.GroupMember member = menu.app.database.groupStore.fromCursor(cursor);
                    Lev_ThisApplication.GroupItem owner = menu.mainPage.groupSections.findGroupItem(member);
                    new MemberDialog(menu.mainPage, owner).show(false);
                    menu.dialog.dismiss();
                }
            }
            finally {
                // The cursor is closed even if reading the row or opening the dialog fails.
                cursor.close();
            }
        }
        catch (Exception error) {
            menu.app.logError(logTag, error, null);
        }
        // Returning false reports the long click as not consumed.
        return false;
    }
}
