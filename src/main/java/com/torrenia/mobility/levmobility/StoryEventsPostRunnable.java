/*
 * Rebuilds a page fragment's story events list from a database cursor and stores unacknowledged
 * and alert counts on its settings section. run converts up to count rows with the StoryEvent
 * source, tallying counts and tracking the latest times. While the section is expanded, it also
 * inflates a day header whenever the formatted day changes, plus one row per event. Each row's
 * button either acknowledges an unacked event in the database, updating counts, icons and tasks,
 * or opens a menu dialog for an acked one. After the loop, the counts are written to the section
 * and the fragment is refreshed.
 */
package com.torrenia.mobility.levmobility;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.torrenia.mobility.grouptracker.R;

import java.sql.Timestamp;

public class StoryEventsPostRunnable implements Runnable {
    public final String tag;
    public final int count;
    public final Cursor cursor;
    public final PageFragment activity;
    public final TaskData.StoryEvent source;
    public final boolean showNew;

    public StoryEventsPostRunnable(
            PageFragment aResult, final String aTag, final int aCount, final Cursor aCursor, final TaskData.StoryEvent aSource,
            final boolean aShowNew
    ) {
        activity = aResult;
        tag = aTag;
        count = aCount;
        cursor = aCursor;
        source = aSource;
        showNew = aShowNew;
    }

    @Override
    public void run() {
        // Returns early when the app has no main activity, so no views are touched.
        if (activity.app.mainActivity == null) return;
        try {
            final DialogFactory.SettingsSection section = activity.groupSections.settingsSection;
            final DialogFactory.GroupSettingsSection w = activity.groupSections.groupSettingsSection;

            section.activity=activity.pageState;
            // If the cursor is empty or the inner block throws, these counters stay at zero and
            // are still written to the section afterwards.
            int totalCount = 0;
            int unackCount = 0;
            int unackAlertCount = 0;
            try {
                // Today and yesterday use the same pattern as each event's header, so a plain
                // string comparison matches them. Yesterday is now minus 86400000 ms, which is one
                // day.
                String today = String.format("%s", activity.prefs.format(activity.prefs.now(), "EEE dd MMM")); //"Today"
                String yesterday = String.format("%s", activity.prefs.format(activity.prefs.now() - 86400000L, "EEE dd MMM")); //"Yesterday"

                section.filterGroupLayout.setVisibility(View.VISIBLE);
                section.menuLayout.setVisibility(View.GONE);
                section.filterByLayout.setVisibility(View.GONE);

                LayoutInflater inflater = LayoutInflater.from(activity.hostContext);
                section.eventsLayout.setBackgroundColor(activity.tintColour);
                // Old rows and the fragment's item lists are cleared first, so each run rebuilds
                // the list instead of appending to it.
                section.eventsLayout.removeAllViewsInLayout();
                activity.layoutItems.clear();
                activity.itemList.clear();
                // These four track the largest event time, update time, acked event time and ack
                // time seen, starting from 0.
                long ackRef = 0;
                long eventRef = 0;
                // Holds the previous row's day text, which decides whether the next row needs a
                // header.
                String lastGroup = "";
                long timeRef=0;
                long ackTimeRef = 0;
                if (cursor.moveToFirst()) {
                    // icon size: 32dp in pixels
                    int size=(int)(32 * activity.app.displayMetrics.density);
                    // Stops after count rows or when moveToNext fails, whichever comes first. The
                    // 32dp icon size becomes 64 px at density 2.0.
                    for (int index = 0; index < count; index++) {
                        // Reads the row the cursor is on now; the cursor advances only at the
                        // bottom of the loop.
                        final TaskData.StoryEvent.EventItem entry = source.fromCursor(cursor);
                        if (eventRef < entry.time.getTime()) eventRef = entry.time.getTime();
                        if (timeRef < entry.updated.getTime()) timeRef = entry.updated.getTime();
                        totalCount++;
                        final boolean isAlert = entry.isAlert;
                        // A null ackTime marks an unacknowledged event. For example, an unacked
                        // alert, an unacked event and an acked alert give total 3, unack 2 and
                        // unackAlert 1.
                        if (entry.ackTime == null) {
                            unackCount++;
                            if (isAlert) unackAlertCount++;
                        }
                        else {
                            if (ackRef < entry.time.getTime()) ackRef = entry.time.getTime();
                            if (ackTimeRef < entry.ackTime) ackTimeRef = entry.ackTime;
                        }

                        // Views are built only while the section is expanded; a collapsed section
                        // still gets the counts.
                        if (section.expanded) {
                            final String group = String.format("%s", activity.prefs.format(entry.eventTime, "EEE dd MMM"));
                            String suffix = "";
                            // A header is added whenever the day differs from the previous row's.
                            // If the cursor is not ordered by day, one day can get several
                            // headers.
                            if (!group.equals(lastGroup)) {
                                if (group.equals(today)) {
                                    suffix = String.format(" (%s)", activity.context.getString(R.string.story_today));
                                }
                                if (group.equals(yesterday)) {
                                    suffix = String.format(" (%s)", activity.context.getString(R.string.story_yesterday));
                                }
                                // With showNew, the new label is appended after any today or
                                // yesterday suffix.
                                if (showNew) suffix = suffix.concat(" ").concat(activity.context.getString(R.string.story_new));
                                final LinearLayout groupHolder = (LinearLayout) inflater.inflate(R.layout.story_event_group, null);
                                ((TextView) groupHolder.findViewById(R.id.txtStoryEventGroupText)).setText(group.concat(suffix));
                                groupHolder.setTag(null);
                                section.eventsLayout.addView(groupHolder);
                            }
                            // Picks one of four layouts: alert or plain event, each in an unacked
                            // (ackedAt null) or acked form.
                            final LinearLayout holder = (LinearLayout) (
                                    ((isAlert) ?
                                            (entry.ackedAt == null ? inflater.inflate(R.layout.story_alert, null) : inflater.inflate(R.layout.story_alert_acked, null)) :
                                            (entry.ackedAt == null ? inflater.inflate(R.layout.story_event, null) : inflater.inflate(R.layout.story_event_acked, null))));
                            section.eventsLayout.addView(holder);
                            final LinearLayout holderContent = (LinearLayout) holder.findViewById(R.id.llStoryEvent);
                            holderContent.setVisibility(View.VISIBLE);
                            activity.styleRow(holder, entry, size);
                            final TextView txtAckNew = (TextView) holder.findViewById(R.id.txtEventAckNew);
                            // The new-acknowledgement marker is shown only while the event is
                            // unacknowledged.
                            txtAckNew.setVisibility(entry.ackedAt == null ? View.VISIBLE : View.GONE);
                            final LinearLayout llStoryEventBtn= holder.findViewById(R.id.llStoryEventBtn);
                            llStoryEventBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View aView) {
                                    // Branches on ackedAt at click time. Both ack fields are set
                                    // on the entry before the database call, so the next tap on
                                    // this row takes the menu branch.
                                    if (entry.ackedAt == null) {
                                        entry.ackTime = activity.prefs.now();
                                        entry.ackedAt = new Timestamp(entry.ackTime);
                                        // Counters, icons, follow-up dialogs and refreshes change
                                        // only when the database reports the acknowledgement
                                        // succeeded.
                                        if (activity.app.database.events.acknowledgeEvent(entry, entry.ackTime)) {
                                            activity.app.logTrace(tag.concat("llStoryEventBtn.OnClick"));
                                            // Section counters are decremented but never below
                                            // zero.
                                            if (section.unackCount>0) section.unackCount--;
                                            if (isAlert) {
                                                if (section.unackAlertCount>0) section.unackAlertCount--;
                                                activity.app.setViewBackground(llStoryEventBtn, activity.app.icons.alertIcon);
                                            }
                                            else {
                                                activity.app.setViewBackground(llStoryEventBtn, activity.app.icons.eventIcon);
                                            }
                                            txtAckNew.setVisibility(View.GONE);
                                            activity.app.mainActivity.setBusy(false);
                                            // An event tied to a request opens that request's task
                                            // menu if the request is still found. Event types 201
                                            // to 298 also pass the event time.
                                            if (entry.requestId != null) {
                                                final ActionStore.RequestStore.PendingRequest drop = activity.app.database.requestStore.findTask(entry.requestId.intValue());
                                                if (drop != null) {
                                                    final int eventType = entry.eventType;
                                                    new TaskDetailMenu(activity.pageState, activity.app.mainActivity, drop, (eventType > 200 && eventType < 299) ? entry.eventTime : null, null, null);
                                                }
                                            }
                                            activity.refresh();
                                            activity.refresh();
                                            // Tasks are refreshed only once no unacknowledged
                                            // events remain.
                                            if (section.unackCount >0) {
                                                //skip request count refresh
                                            }
                                            else {
                                                activity.refreshTasks();
                                            }
                                        }
                                    }
                                    else {
                                        // An already acknowledged event opens the story event menu
                                        // for this entry and section.
                                        new StoryEventMenuDialog(
                                                activity.context.getString(R.string.story_event_menu_title),
                                                null,
                                                null,
                                                activity.context.getString(R.string.btn_ok),
                                                null,
                                                activity.context.getString(R.string.btn_close),
                                                null,
                                                null,
                                                null,
                                                activity.app.mainActivity,
                                                entry,
                                                section
                                        );
                                    }
                                }
                            });
                            // Checks type-221 events that have a request and an event time within
                            // the last 86400000 ms. A request at stage 3 increments the group
                            // settings pending count and gives the row the alert panel background.
                            if (entry.eventType == 221 && entry.requestId != null && entry.eventTime>activity.prefs.now()-86400000L) {
                                final ActionStore.RequestStore.PendingRequest drop = activity.app.database.requestStore.findTask(entry.requestId.intValue());
                                if (drop != null) {
                                    final int stage = drop.stage();
                                    if (stage > 0 && stage == 3) {
                                        w.pendingCount++;
                                        activity.app.setViewBackground(llStoryEventBtn, ResourcesCompat.getDrawable(activity.resources, R.drawable.panelalert, null));
                                    }
                                }
                            }
                            lastGroup = group;
                        }
                        // Ends early when the cursor holds fewer rows than count.
                        if (!cursor.moveToNext()) break;
                    }

                    // After building, each child and the events layout itself are invalidated so
                    // they redraw.
                    if (section.expanded) {
                        section.eventsLayout.setTag(null);
                        for (int i=0;i<section.eventsLayout.getChildCount();i++) {
                            section.eventsLayout.getChildAt(i).invalidate();
                        }
                        section.eventsLayout.invalidate();
                    }
                }
            }
            catch (Exception err) {
                // Errors while reading rows or building views are logged, and the counters below
                // are still written.
                activity.app.logError(tag + "vroot.post.run inner: " , err, null);
            }
            // Loop counts overwrite the section's counters, replacing any decrements made by
            // acknowledge clicks. alertCount receives the total number of rows read, not only the
            // alerts.
            section.unackCount=unackCount;
            section.alertCount=totalCount;
            section.unackAlertCount=unackAlertCount;
            activity.refresh();
            activity.refresh();
        }
        catch (Exception err) {
            activity.app.logError(tag + "vroot.post.run: " , err, null);
        }
    }
}
