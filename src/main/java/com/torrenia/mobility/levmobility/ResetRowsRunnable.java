/*
 * Runnable that empties the row containers of the factory's sections and then either syncs or
 * offers a sync. Most containers are cleared with removeAllViewsInLayout, have their index or
 * count fields zeroed, and are then invalidated. If more than twelve hours have passed since the
 * main screen's last sync, the sync task runs at once. Otherwise a message dialog naming the group
 * offers a sync button wired to the same task. Any exception along the way is logged.
 */
package com.torrenia.mobility.levmobility;

import com.torrenia.mobility.grouptracker.R;

/**
 * Clears all rows from DialogFactory.
 */
public class ResetRowsRunnable implements Runnable {

    public final DialogFactory host;
    public final String tag;

    public ResetRowsRunnable(final DialogFactory host, final String tag, final int mode)
    {
        this.host = host;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            /*
             * Clear the rows
             */
            host.overviewSection.rowsLayout.removeAllViewsInLayout();
            // removeAllViewsInLayout removes children without requesting a layout or redraw, so
            // each clear is followed by invalidate to repaint the emptied container.
            host.overviewSection.rowsLayout.invalidate();
            host.memberFooter.grid.removeAllViewsInLayout();
            // Each counter is zeroed together with its grid, so the counter and the grid's
            // children are both back at zero.
            host.memberFooter.sectionIndex = 0;
            host.memberFooter.grid.invalidate();
            host.alarmTile.grid.removeAllViewsInLayout();
            host.alarmTile.sectionIndex = 0;
            host.alarmTile.grid.invalidate();
            host.cellularItem.grid.removeAllViewsInLayout();
            host.cellularItem.padding = 0;
            host.cellularItem.grid.invalidate();
            host.locationTile.emailGrid.removeAllViewsInLayout();
            host.locationTile.columnCount = 0;
            host.locationTile.emailGrid.invalidate();
            host.historyTile.webGrid.removeAllViewsInLayout();
            host.historyTile.columnCount = 0;
            host.historyTile.webGrid.invalidate();
            host.alertItem.memberGrid.removeAllViewsInLayout();
            host.alertItem.count = 0;
            host.alertItem.memberGrid.invalidate();
            host.batteryItem.memberGrid.removeAllViewsInLayout();
            host.batteryItem.count = 0;
            host.batteryItem.memberGrid.invalidate();
            host.bikeTile.memberGrid.removeAllViewsInLayout();
            host.bikeTile.count = 0;
            host.bikeTile.memberGrid.invalidate();
            host.locationItem.deviceGrid.removeAllViewsInLayout();
            host.locationItem.personalList.removeAllViewsInLayout();
            host.locationItem.packageList.removeAllViewsInLayout();
            host.locationItem.sectionGrid.removeAllViewsInLayout();
            host.locationItem.rowIndex = 0;
            host.locationItem.scanIndex = 0;
            host.locationItem.fixedIndex = 0;
            host.locationItem.columnIndex = 0;
            host.locationItem.packageIndex = 0;
            // This section clears all four of its containers and zeroes its five indexes before
            // invalidating any of them.
            host.locationItem.deviceGrid.invalidate();
            host.locationItem.personalList.invalidate();
            host.locationItem.packageList.invalidate();
            host.locationItem.sectionGrid.invalidate();
            host.allMembersSection.membersGrid.removeAllViewsInLayout();
            host.allMembersSection.sectionIndex = 0;
            host.allMembersSection.membersGrid.invalidate();

            final long elapsed = host.clock.elapsedSince(host.mainScreen.lastSyncTime);
            // 12 * 3600 * 1000 = 43,200,000, which fits in int and is widened for the long
            // comparison. For example, an elapsed value of 50,000,000 runs the sync now, while
            // exactly 43,200,000 shows the prompt because the test is strictly greater.
            if (elapsed > (12 * 3600 * 1000)) {
                // More than 12 hours have passed: run the sync task directly
                host.mainScreen.syncTask.run();

            } else {

                // Otherwise, just prompt them to sync
                String prompt = String.format("%s: %s", host.resources.getString(R.string.group), host.mainScreen.pageState.groupName);

                // Actions
                String text = host.resources.getString(R.string.toast_no_members);
                String button = host.resources.getString(R.string.btn_sync);
                String nbutton = host.resources.getString(R.string.btn_cancel);

                // The dialog gets the group title, the no-members text, a sync button and a cancel
                // button, with syncTask handed to its constructor. The constructed object is not
                // kept.
                MessageDialog dialog = new MessageDialog(
                        prompt,
                        null,
                        text,
                        null,
                        button,
                        null,
                        nbutton,
                        host.mainScreen.syncTask,
                        null,
                        null,
                        host.app.mainActivity,
                        null
                );

            }

        } catch (Exception e) {
            // Appends a fixed label to the tag so the log entry identifies this posted reset.
            host.app.logError(this.tag.concat("vroot.post.run no rows: "), e, null);
        }

    }
}
