/*
 * Loads up to 100 events for the page's group, newest first, and hands the cursor to
 * PageFragment.renderEvents, preferring unacknowledged events when any exist. Filter toggles are
 * refreshed through EventsPostRunnable on the root view, and counters and layout are updated only
 * while the main activity exists.
 */
package com.torrenia.mobility.levmobility;

import android.database.Cursor;

public class EventsRenderRunnable implements Runnable {
    public final PageFragment outer;
    public final String tag;

    public EventsRenderRunnable(final PageFragment outer, final String tag) {
        this.outer = outer;
        this.tag = tag;
    }

    @Override
    public void run() {
        if (outer.app.mainActivity == null) return; //main activity not available
        try {
            if (outer.rootView != null) {
                final DialogFactory.SettingsSection section = outer.pageState.fragment.groupSections.settingsSection;
                outer.rootView.post(new EventsPostRunnable(this, section));
                if (section.expanded) {
                    outer.showLoading(true);
                    outer.eventList.scrollDelayed(200);
                }
                // The count picks the path below: zero adds the filter summary, a positive count
                // tries unacknowledged events first, and a negative one goes straight to the plain
                // query.
                section.eventCount = outer.app.database.events.countEvents(outer.pageState.groupId);
                StringBuilder sb = new StringBuilder();
                // Formatted with the app's SQL locale; group 42 gives " (RegGroupID=42)".
                sb.append(String.format(outer.app.sqlLocale, " (RegGroupID=%d)", outer.pageState.groupId));
                Cursor cur = null;
                boolean tryUnacked;
                if (section.eventCount == 0) {
                    sb.append(section.filterSummary);
                    tryUnacked = false;
                } else {
                    tryUnacked = section.eventCount > 0;
                }
                String query = sb.toString();
                if (tryUnacked) {
                    cur = outer.app.database.events.query(query + " AND (AckTimestamp_ms IS NULL)", "EventTimestamp_ms DESC", "100");
                    cur.moveToFirst();
                    // With no unacknowledged rows, the cursor is closed and replaced by the plain
                    // query, and tryUnacked tells renderEvents which set it received.
                    tryUnacked = cur.getCount() > 0;
                    if (!tryUnacked) {
                        cur.close();
                        cur = outer.app.database.events.query(query, "EventTimestamp_ms DESC", "100");
                    }
                } else {
                    cur = outer.app.database.events.query(query, "EventTimestamp_ms DESC", "100");
                    tryUnacked = false;
                }
                PageFragment.renderEvents(outer, cur, tryUnacked);
                LevActivity_Main Lev_Main = outer.app.mainActivity;
                if (Lev_Main != null) {
                    Lev_Main.setBusy(false);
                    outer.updateCounters();
                    outer.updateLayout();
                }
            }
        } catch (Exception eRun) {
            outer.app.logError(tag, eRun, null);
        }
        // Reached after success, a caught exception or a null root view, so loading is cleared on
        // every path past the early return.
        outer.showLoading(false);
    }
}
