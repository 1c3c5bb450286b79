/*
 * Rebuilds a member selection list from a database cursor. It clears the list, reads up to
 * rowCount rows through the parser and renders each member, counts members that have a sensor,
 * appends a sensors note to the label and redraws the rows. The sensor count is stored in the main
 * activity's member stats even when the cursor is empty or an exception is caught.
 */
package com.torrenia.mobility.levmobility;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;

public class CursorRowsUpdater implements Runnable {
    public final SelectMemberDialog owner;
    public final int rowCount;
    public final Cursor cursor;
    public final TaskData.GroupStore rowParser;
    public final String tag;

    @Override
    public void run() {
        int membersWithSensorCount = 0;
        try {
            owner.inflater 	= LayoutInflater.from(owner.context);
            owner.memberList.removeAllViewsInLayout();
            // When openNewMember is false, renderMember is called with nulls before any cursor
            // row, so that entry comes first in the list.
            if (!owner.openNewMember) {
                owner.renderMember(null, null);
            }

            Lev_ThisApplication.GroupItem item;
            TaskData.GroupStore.GroupMember member;

            int i = 0;
            // An empty cursor skips the whole block: the label is left unchanged, no redraw is
            // requested and the stored count is 0.
            if (cursor.moveToFirst()) {
                // a row that cannot be read ends here, without relabelling or redrawing the list
                readRows:
                {
                    while (i < rowCount) {
                        member = rowParser.readMember(cursor);
                        item = owner.application.new GroupItem();
                        // load runs before the null check, so it also receives a null member when
                        // the parser could not read the row.
                        item.load(owner.selectedMember, member);
                        if (member != null) {
                            member.index = i;
                            owner.renderMember(item, member);
                            if (member.sensor != null) {
                                membersWithSensorCount++;
                            }
                            // The loop stops at whichever comes first, the end of the cursor or
                            // rowCount rows; e.g. rowCount 3 over 5 rows renders indices 0, 1 and
                            // 2, then i reaches 3 and the loop exits.
                            if (cursor.moveToNext()) {
                                i++;
                            } else {
                                break;
                            }
                        } else {
                            break readRows;
                        }
                    }
                    // Example: a label reading "Members" with one sensor member becomes "Members
                    // (+ X)", where X is the section_sensors string.
                    if (membersWithSensorCount > 0) {
                        if (owner.labelText != null) {
                            String label = owner.labelText.getText().toString();
                            owner.labelText.setText(
                                    String.format("%s (+ %s)",
                                            label,
                                            owner.resources.getString(R.string.section_sensors)));
                        }
                    }
                    owner.memberList.setTag(null);
                    for (int j = 0; j < rowCount; j++) {
                        owner.memberList.getChildAt(j).invalidate();
                    }
                    owner.memberList.invalidate();
                }
            }
        } catch (Exception e) {
            owner.application.logError(tag, e, null);
        }
        // Placed after the try block so the count of members read so far is stored even when an
        // exception stops the loop.
        owner.application.mainActivity.memberStats.sensorMemberCount = membersWithSensorCount;
    }

    public CursorRowsUpdater(
            SelectMemberDialog owner,
            int rowCount,
            Cursor cursor,
            TaskData.GroupStore rowParser,
            String tag) {
        super();
        this.owner = owner;
        this.rowCount = rowCount;
        this.cursor = cursor;
        this.rowParser = rowParser;
        this.tag = tag;
    }
}
