/*
 * Checks the device's local tables by feeding them rows through the same paths the app uses (sync
 * pulls, store calls, the task saver, the sensor recorder) and then reading them back with the
 * selection and sort strings the screens use. The first test closes and reopens the database, so
 * its reads come from storage rather than from objects held in memory, and it uses a full second
 * pull to show that no row is duplicated. The other tests feed rows in directly with store and
 * check ordering, filtering, replacement by id, acknowledgement rules and the per-group event-log
 * watermark.
 */
package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.torrenia.mobility.blue_maestro.devices.BMDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The local stores: what the app writes through its own code reads back through the screens'
 * queries after the app opens its database again, and the rules of the stores that the user's actions rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Test
    public void memberPlaceTaskEventAndScanReadBackAfterRestart() throws Exception {
        // Each test launches its own app instance, so tables and the server state do not carry
        // over between them.
        AppDriver driver = new AppDriver().launch();
        Lev_ThisApplication app = (Lev_ThisApplication) driver.app;
        long groupId = driver.registerWithGroup("Store phone", "Store group");
        ChartDataLoader client = app.syncTask;
        // a story event: a message to the group, pulled by the sync
        assertTrue(client.postMessage(groupId, null, "Message", "Hello store", null, null, null, null).code > 0);
        // A non-full sync pulls the posted message down as a story event for the group.
        client.syncNow(false);
        // a place, handed to its store as the pull hands one
        ContentValues place = new ContentValues();
        // The id is offset by the group id, so for group 42 the place is 9042.
        place.put("PlaceID", 9000 + groupId);
        place.put("RegGroupID", groupId);
        place.put("PlaceLabel", "Store park");
        place.put("PlaceDisabled", 0);
        place.put("Latitude", 51.5);
        place.put("Longitude", -0.1);
        // store takes the row in the same column form that a pull hands over.
        client.store("place", place);
        // a task, saved as the task editor saves it: on the server, then pulled back
        driver.click("tbStartMain");
        LevActivity_Main main = (LevActivity_Main) driver.activity();
        // The page must be on the registered group, since the task template takes its group from
        // the page state.
        assertEquals(Long.valueOf(groupId), main.pageState.groupId);
        ActionStore.RequestStore.PendingRequest task = app.taskTemplates.createAlarmClockTask(main.pageState, null);
        // nextRunMs is set to now, and recalculate then derives nextTime, which the read-back
        // compares.
        task.nextRunMs = app.preferences.now();
        task.recalculate(task);
        TaskHelper.SaveTask save = app.taskTemplates.new SaveTask().setTask(task);
        // SaveTask runs asynchronously; get waits up to ten seconds, and a null result is the
        // success the assertion requires.
        save.execute("");
        assertEquals(null, save.get(10, TimeUnit.SECONDS));
        driver.settle();
        // a sensor reading as the Bluetooth scan records it, with the position
        BMDevice sensor = new BMDevice();
        sensor.fromJSON("{\"addr\":\"C4:7C:8D:6A:01:02\",\"ver\":\"13\",\"ts\":\"1700000000000\"}");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.6);
        location.setLongitude(-0.2);
        // The fix time is 500 ms after the reading's own ts, so the scan time checked later must
        // come from the reading and not from the location.
        location.setTime(1700000000500L);
        app.database.sensors.record(sensor, new Utils.Tracking.Positions.Position(location));
        // a second, full pull of the same rows
        client.syncNow(true);
        driver.settle();

        // the app opens its database again
        app.database.close();
        app.database = null;
        app.loadData(app);
        ActionStore db = app.database;

        // Rows without a member id are kept out, the same way the member list filters them.
        Cursor c = db.groupStore.query(String.format(Locale.UK, "RegGroupID=%d", groupId)
                + " AND RegGroupMemberID IS NOT NULL", "TMM_ID DESC, MemberLabel ASC", null);
        assertEquals("the member, once", 1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("Store phone", db.groupStore.readMember(c).label);
        c.close();
        c = db.placeTable.query(String.format(Locale.UK, "RegGroupID=%d AND NOT PlaceDisabled", groupId), "PlaceLabel ASC", null);
        assertTrue(c.moveToFirst());
        ActionStore.PlaceTable.PlaceEntry readPlace = db.placeTable.readRow(c);
        assertEquals("Store park", readPlace.label);
        assertEquals(51.5, readPlace.latitude, 1e-9);
        c.close();
        c = db.requestStore.query(String.format(Locale.UK, "RegGroupID=%d", groupId), "NextScheduled_ms ASC", null);
        assertEquals("the saved task, once", 1, c.getCount());
        assertTrue(c.moveToFirst());
        ActionStore.RequestStore.PendingRequest readTask = db.requestStore.fromCursor(c);
        assertEquals(task.id, readTask.id);
        assertEquals(task.name, readTask.name);
        assertEquals(task.nextTime, readTask.nextTime);
        c.close();
        c = db.events.query(String.format(Locale.UK, " (RegGroupID=%d)", groupId) + " AND (AckTimestamp_ms IS NULL)",
                "EventTimestamp_ms DESC", "100");
        assertEquals("the event, once", 1, c.getCount());
        assertTrue(c.moveToFirst());
        TaskData.StoryEvent.EventItem event = db.events.fromCursor(c);
        assertEquals("Hello store", event.eventText);
        // The event's id must equal the max event-log id the pull recorded for the group.
        assertEquals("the pull's announced watermark", event.id.longValue(), db.events.getMaxEventLogId(groupId));
        c.close();
        c = db.sensors.query(null, "Scan_ms ASC", null);
        assertTrue(c.moveToFirst());
        ActionStore.Sensors.ScanRecord scan = db.sensors.fromCursor(c);
        // The scan row keys the reading by the sensor's full id, so this checks it was derived
        // from the JSON address.
        assertEquals(Long.valueOf(sensor.getFullSensorID()), scan.fullSensorId);
        assertEquals(Long.valueOf(1700000000000L), scan.scanMs);
        assertEquals(51.6, scan.latitude, 1e-9);
        assertNotNull(scan.jsonData);
        c.close();
    }

    @Test
    public void taskActionIsHeldOnceAfterThePullAndInItsWindow() throws Exception {
        AppDriver driver = new AppDriver().launch();
        Lev_ThisApplication app = (Lev_ThisApplication) driver.app;
        long groupId = driver.registerWithGroup("Action phone", "Action group");
        driver.click("tbStartMain");
        LevActivity_Main.PageState page = ((LevActivity_Main) driver.activity()).pageState;
        ChartDataLoader client = app.syncTask;
        ActionStore db = app.database;
        ActionStore.RequestStore.PendingRequest task = app.taskTemplates.createPillTask(page, null);
        task.nextRunMs = app.preferences.now();
        task.recalculate(task);
        client.connect("test");
        // The task is saved on the server inside a connect/disconnect pair, and the pull after it
        // brings it into the local request store.
        assertTrue(client.saveTask(null, task.name, task).count > 0);
        client.disconnect("test");
        client.syncNow(false);
        // the task as the task list reads it, acknowledged as AckRunnable does, then pulled back
        Cursor c = db.requestStore.query(String.format(Locale.UK, "RegGroupID=%d", groupId), "NextScheduled_ms ASC", null);
        assertTrue(c.moveToFirst());
        ActionStore.RequestStore.PendingRequest request = db.requestStore.fromCursor(c);
        c.close();
        // findOrCreate gives the action row for this request; it is marked done and acknowledged
        // locally before being logged to the server.
        TaskData.TaskEventCursor.TaskEventRow action = db.taskEvents.findOrCreate(request);
        action.ackTime = app.preferences.now();
        action.done = true;
        db.taskEvents.update(action);
        assertTrue(client.logTaskEvent(page, 231, request, action).code > 0);
        // A second pull brings the logged action down, and the single count below shows the local
        // row was not duplicated.
        client.syncNow(false);

        String ofTask = String.format(Locale.UK, "RegGroupID = %d", groupId)
                + String.format(Locale.UK, " AND FromTemplateID = %d", request.id.intValue());
        // The window runs from 43200000 ms (12 hours) before nextTime for 86400000 ms (24 hours);
        // with nextTime of 100000000, that is [56800000, 143200000).
        long start = request.nextTime - 43200000L;
        c = db.taskEvents.query(ofTask + String.format(Locale.UK, " AND Scheduled_ms >= %d AND Scheduled_ms < %d",
                start, start + 86400000L), "CreateTimestamp_ms ASC", null);
        assertEquals("the action, once", 1, c.getCount());
        assertTrue(c.moveToFirst());
        TaskData.TaskEventCursor.TaskEventRow read = db.taskEvents.fromCursor(c);
        assertEquals(action.ackTime, read.ackTime);
        assertEquals("the request's labels", request.startLabel, read.startLabel);
        c.close();
        // the window is half open: an action scheduled at its end is the next window's
        c = db.taskEvents.query(ofTask + String.format(Locale.UK, " AND Scheduled_ms >= %d AND Scheduled_ms < %d",
                request.nextTime - 86400000L, request.nextTime), "CreateTimestamp_ms ASC", null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void storyEventsCountAcknowledgeAndKeepTheWatermark() {
        Lev_ThisApplication app = (Lev_ThisApplication) new AppDriver().launch().app;
        TaskData.StoryEvent events = app.database.events;
        // group 501: an alert and an event unacknowledged, one acknowledged; group 502: two events of one task
        app.syncTask.store("event", event(1, 501, 1000, null, 1, null));
        app.syncTask.store("event", event(2, 501, 3000, null, 0, null));
        app.syncTask.store("event", event(3, 501, 2000, 1500L, 1, null));
        app.syncTask.store("event", event(4, 502, 1000, null, 1, 77L));
        app.syncTask.store("event", event(5, 502, 2000, null, 0, 77L));
        app.syncTask.store("event", event(6, 502, 3000, null, 0, null));

        Cursor c = events.query(" (RegGroupID=501) AND (AckTimestamp_ms IS NULL)", "EventTimestamp_ms DESC", "100");
        assertTrue(c.moveToFirst());
        assertEquals(Long.valueOf(2), events.fromCursor(c).id);
        assertTrue(c.moveToNext());
        assertEquals(Long.valueOf(1), events.fromCursor(c).id);
        assertEquals(2, c.getCount());
        c.close();
        assertEquals(2, events.countEvents(501L));
        assertEquals(1, events.countAlerts(501L));

        // with no criterion nothing is acknowledged; a group's acknowledges that group's only
        assertEquals(false, events.acknowledgeEvents(null, null, 5000L, null));
        assertEquals(2, events.countEvents(501L));
        assertTrue(events.acknowledgeEvents(null, 501L, 5000L, null));
        assertEquals(0, events.countEvents(501L));
        assertEquals(0, events.countAlerts(501L));
        assertEquals(3, events.countEvents(502L));
        // Event 3 keeps its 1500 instead of taking the group acknowledgement's 5000.
        assertEquals("an earlier acknowledgement stays", Long.valueOf(1500L), events.find("EventLogID=?", null, 3).ackTime);
        assertEquals(false, events.acknowledgeEvents(null, 501L, 6000L, null));

        // acknowledging a task's event acknowledges the task's other events, not the group's others
        TaskData.StoryEvent.EventItem first = events.find("EventLogID=?", null, 4);
        // Events 4 and 5 share task 77, so both take 7000, leaving only event 6 unacknowledged in
        // group 502.
        assertTrue(events.acknowledgeEvent(first, 7000L));
        assertEquals(1, events.countEvents(502L));
        assertEquals(Long.valueOf(7000L), events.find("EventLogID=?", null, 5).ackTime);

        // the announced event-log id: a later announcement replaces the earlier one, per group
        events.setMaxEventLogId(501L, 3L);
        events.setMaxEventLogId(501L, 6L);
        assertEquals(6L, events.getMaxEventLogId(501L));
        // Group 502 never had a watermark set, so it reads as zero.
        assertEquals(0L, events.getMaxEventLogId(502L));
    }

    @Test
    public void memberAndPlaceQueriesSelectTheirRows() {
        Lev_ThisApplication app = (Lev_ThisApplication) new AppDriver().launch().app;
        ActionStore db = app.database;
        // Members are ordered by TMM_ID descending and then by label: Zed has 9, then Al and Bob
        // share 5, giving Zed;Al;Bob;.
        app.syncTask.store("member", member(601, 11, 5, "Bob"));
        app.syncTask.store("member", member(601, 12, 9, "Zed"));
        app.syncTask.store("member", member(601, 13, 5, "Al"));
        app.syncTask.store("member", member(602, 14, 9, "Other group"));
        // a member row the app keeps before the server gave it an id
        TaskData.GroupStore.GroupMember pending = new TaskData.GroupStore.GroupMember();
        pending.groupId = 601L;
        pending.label = "Not yet saved";
        db.groupStore.update(pending);

        Cursor c = db.groupStore.query("RegGroupID=601 AND RegGroupMemberID IS NOT NULL", "TMM_ID DESC, MemberLabel ASC", null);
        StringBuilder labels = new StringBuilder();
        while (c.moveToNext()) labels.append(db.groupStore.readMember(c).label).append(';');
        c.close();
        assertEquals("Zed;Al;Bob;", labels.toString());

        app.syncTask.store("place", place(701, 601, "Park", 0));
        app.syncTask.store("place", place(702, 601, "Old school", 1));
        app.syncTask.store("place", place(703, 601, "Home", 0));
        app.syncTask.store("place", place(704, 602, "Elsewhere", 0));
        // Storing PlaceID 701 again replaces the Park row's label, so the list shows Park gate,
        // with Old school left out as disabled and 704 as another group's.
        app.syncTask.store("place", place(701, 601, "Park gate", 0));
        c = db.placeTable.query("RegGroupID=601 AND NOT PlaceDisabled", "PlaceLabel ASC", null);
        labels.setLength(0);
        while (c.moveToNext()) labels.append(db.placeTable.readRow(c).label).append(';');
        c.close();
        assertEquals("Home;Park gate;", labels.toString());
    }

    /**
     * Builds an event row in pull column form; null ackTime or taskId is stored as NULL, and alert
     * is 1 for an alert.
     */
    private static ContentValues event(long id, long groupId, long time, Long ackTime, int alert, Long taskId) {
        ContentValues row = new ContentValues();
        row.put("EventLogID", id);
        row.put("RegGroupID", groupId);
        row.put("EventTimestamp_ms", time);
        row.put("AckTimestamp_ms", ackTime);
        row.put("IsAlert", alert);
        row.put("RequestID", taskId);
        return row;
    }

    private static ContentValues member(long groupId, long memberId, long tmmId, String label) {
        ContentValues row = new ContentValues();
        row.put("RegGroupID", groupId);
        row.put("RegGroupMemberID", memberId);
        row.put("TMM_ID", tmmId);
        // The sensor column is written as NULL, so the member row carries no sensor.
        row.putNull("BMsensorFullSensorID");
        row.put("MemberLabel", label);
        return row;
    }

    private static ContentValues place(long id, long groupId, String label, int disabled) {
        ContentValues row = new ContentValues();
        row.put("PlaceID", id);
        row.put("RegGroupID", groupId);
        row.put("PlaceLabel", label);
        row.put("PlaceDisabled", disabled);
        return row;
    }
}
