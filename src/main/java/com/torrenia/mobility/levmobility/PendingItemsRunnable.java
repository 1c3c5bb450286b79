/*
 * Fetches the pending item records for its tag from the app database and sends each record whose
 * syncState is 0 through the app; a null list ends the run at once.
 */
package com.torrenia.mobility.levmobility;

import java.util.ArrayList;

public class PendingItemsRunnable implements Runnable {

    public final Lev_ThisApplication app;
    public final String tag;

    public PendingItemsRunnable(Lev_ThisApplication context,
                                String dialogTag) {
        app = context;
        tag = dialogTag;
    }

    @Override
    public void run() {
        ArrayList<ActionStore.ItemRecords.ItemRecord> pendingActions =
                app.database.getPendingItems(tag, true);
        if (pendingActions == null) return;

		int count = pendingActions.size();
        // Null entries are skipped, but the first exception is logged and breaks the loop, so
        // items after the failing one are not sent in this run.
        for (int i = 0; i < count; i++) {
            try {
                ActionStore.ItemRecords.ItemRecord action = pendingActions.get(i);
                if (action == null) continue;
                if (action.syncState == 0) app.sendPendingItem(action);
            } catch (Exception e) {
                app.database.logError(tag, e, null);
                break;
            }
        }
    }
}
