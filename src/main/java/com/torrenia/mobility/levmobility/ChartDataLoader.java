package com.torrenia.mobility.levmobility;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

import app.ui.LocaleHelper;
import app.ui.SnackbarRunnable;
import com.google.android.material.snackbar.Snackbar;
import com.torrenia.mobility.grouptracker.R;
import db.RecordCursor;

/**
 * The app's client of its server, and the sync. The server is a database server: every call runs
 * one of its functions (stubs/server/02-functions.sql) through JDBC, with this device's
 * registration id and key first. Dialogs connect, call and disconnect (the loader is also their
 * lock handle); the sync pushes the waiting items and this device's heartbeat, pulls the rows of
 * its groups into the local stores and broadcasts which groups changed. Where the server is comes
 * from Settings.
 */
public class ChartDataLoader implements Runnable {

    /**
     * The server's address and login, and this device's registration there, kept in the default
     * shared preferences; the defaults point at this machine.
     */
    public static class Settings {
        public final SharedPreferences prefs;
        public String host;
        public int port;
        public String database;
        public String user;
        public String password;
        public long regId;
        public String deviceKey;

        public Settings(Context context) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            host = prefs.getString("dbHost", "localhost");
            port = Integer.parseInt(prefs.getString("dbPort", "5432"));
            database = prefs.getString("dbName", "levmobility");
            user = prefs.getString("dbUser", "levmobility");
            password = prefs.getString("dbPassword", "levmobility");
            regId = prefs.getLong("dbRegID", 0L);
            deviceKey = prefs.getString("dbDeviceKey", null);
            if (deviceKey == null) {
                deviceKey = UUID.randomUUID().toString();
                prefs.edit().putString("dbDeviceKey", deviceKey).apply();
            }
        }
    }

    /** The server's answer to a save-type call: code > 0 done, code <= 0 refused with message. */
    public static class SaveResult {
        public int code;
        public String message;
        public String resultText;
        public int count;
        public Long newId;
        public String joinKey;
        public int groups;
    }

    /** One sensor reading of a chart. */
    public static class ChartEntry {
        public long timeMillis;
        public long timeSeconds;
        public String json;
        public int version;
        public Double temperature;
        public Double humidity;
        public Double dewpoint;
        public Double pressure;
    }

    public final Lev_ThisApplication app;
    public final Settings settings;
    /** The rows of the last sensor history query. */
    public RecordCursor cursor = null;
    public Connection connection = null;
    public volatile boolean syncing = false;

    /** config is the app's Settings; any other object (or null) reads them anew. */
    public ChartDataLoader(Object config, Lev_ThisApplication app) {
        this.app = app;
        this.settings = (config instanceof Settings) ? (Settings) config : new Settings(app);
    }

    //=====================================================================================
    // connection; false means no network

    public synchronized boolean connect(String tag) {
        try {
            if (connection == null || connection.isClosed()) {
                Properties login = new Properties();
                login.setProperty("user", settings.user);
                login.setProperty("password", settings.password);
                login.setProperty("connectTimeout", "10");
                connection = new org.postgresql.Driver().connect(String.format(Locale.US,
                        "jdbc:postgresql://%s:%d/%s", settings.host, settings.port, settings.database), login);
            }
            return connection != null;
        } catch (SQLException e) {
            app.logError(tag, e, null);
            connection = null;
            return false;
        }
    }

    public boolean open(String tag) { return connect(tag); }

    public boolean checkNetwork(String tag) { return connect(tag); }

    public boolean isNetworkAvailable(String tag) { return connect(tag); }

    public synchronized void disconnect(String tag) {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            app.logError(tag, e, null);
        }
        connection = null;
    }

    public void close(String tag) { disconnect(tag); }

    public void release(String tag) { disconnect(tag); }

    //=====================================================================================
    // calls

    /** Runs a save-type server function with the registration first and args after it. */
    private synchronized SaveResult call(String function, Object... args) throws SQLException {
        if (connection == null) throw new SQLException("not connected");
        StringBuilder sql = new StringBuilder("SELECT code, message, count, new_id, result_key FROM ")
                .append(function).append("(?, ?");
        for (int i = 0; i < args.length; i++) sql.append(", ?");
        PreparedStatement statement = connection.prepareStatement(sql.append(")").toString());
        try {
            statement.setLong(1, settings.regId);
            statement.setString(2, settings.deviceKey);
            for (int i = 0; i < args.length; i++) statement.setObject(i + 3, args[i]);
            ResultSet rs = statement.executeQuery();
            if (!rs.next()) return null;
            SaveResult result = new SaveResult();
            result.code = rs.getInt(1);
            result.message = result.resultText = rs.getString(2);
            result.count = result.groups = rs.getInt(3);
            long id = rs.getLong(4);
            result.newId = rs.wasNull() ? null : Long.valueOf(id);
            result.joinKey = rs.getString(5);
            return result;
        } finally {
            statement.close();
        }
    }

    /** Like call, for callers that do not connect first: connects and disconnects around it. */
    private synchronized SaveResult callOnce(String tag, String function, Object... args) throws SQLException {
        boolean opened = (connection == null);
        if (opened && !connect(tag)) return null;
        try {
            return call(function, args);
        } finally {
            if (opened) disconnect(tag);
        }
    }

    /** Registers this device (again); on success its registration id is kept in the settings. */
    public SaveResult register(String deviceName, String pin, int options) throws SQLException {
        SaveResult result = callOnce("ChartDataLoader.register: ", "tmm_register", deviceName, pin, (long) options);
        if (result != null && result.code > 0) {
            settings.regId = result.newId;
            settings.prefs.edit().putLong("dbRegID", settings.regId).apply();
            // This device's own registration (not another device's client) marks the app registered.
            if (settings == app.connectionSettings) {
                app.registration.registered = true;
                app.registration.deviceName = deviceName;
                app.registration.save(settings.prefs);
                app.settings.lastSeen = app.preferences.now();
                app.settings.edit().putLong("RegisteredTime_ms", app.settings.lastSeen).apply();
            }
        }
        return result;
    }

    /**
     * Joins the group of the invite code in app.groupState.savedLong, under this device's label.
     * This device's join brings the group's rows down, so the main screen built again shows it.
     */
    public SaveResult joinGroupByInvite() throws SQLException {
        SaveResult result = call("tmm_group_invite_join", app.newGroupFragment.savedLong, app.deviceStore.currentLabel);
        if (result != null && result.code > 0 && settings == app.connectionSettings) syncNow(false);
        return result;
    }

    /** The main screen's current group subscribes to the group whose subscription key is joinCode. */
    public SaveResult subscribe(PageFragment.GroupState state, int joinCode) throws SQLException {
        return call("tmm_group_link_subscribe", app.mainActivity.pageState.groupId, (long) joinCode);
    }

    /** A new group named name, owned by this device; newId is the group, joinKey its key. */
    public SaveResult createGroup(String name) throws SQLException {
        return call("tmm_group_create", name);
    }

    /** The owner gives the group a new name, and its icon (null keeps it). */
    public SaveResult renameGroup(Long groupId, String name, String icon) throws SQLException {
        return call("tmm_group_rename", groupId, name, icon);
    }

    /** A new subscription key of the group, valid for validMs; joinKey is its six digits. */
    public SaveResult createLinkKey(Long groupId, long validMs) throws SQLException {
        return call("tmm_link_key_create", groupId, validMs);
    }

    public SaveResult saveColour(Long groupId, String colourTag) throws SQLException {
        return call("tmm_save_colour", groupId, colourTag);
    }

    /**
     * A null state saves the flags for all of this device's groups. Once saved, my member rows
     * on this device hold them too, so the page shows them before the next sync.
     */
    public SaveResult savePrivacySettings(LevActivity_Main.PageState state, int flags) throws SQLException {
        SaveResult result = call("tmm_save_privacy", state == null ? null : state.groupId, (long) flags);
        if (result != null && result.code > 0) {
            ContentValues row = new ContentValues();
            row.put("Flags", flags);
            row.put("StatusBits", flags);
            row.put("PermissionFlags", flags);
            app.database.groupStore.db().update(app.database.groupStore.table, row, state == null ? "UserID=?" : "UserID=? AND RegGroupID=?",
                    state == null ? new String[]{String.valueOf(settings.regId)}
                            : new String[]{String.valueOf(settings.regId), String.valueOf(state.groupId)});
        }
        return result;
    }

    /** My status emoji in the group. */
    public SaveResult saveEmoji(Long groupId, String emoji) throws SQLException {
        return callOnce("ChartDataLoader.saveEmoji: ", "tmm_save_emoji", groupId, emoji);
    }

    /** A null id saves a new task; newId is its id. */
    public SaveResult saveTask(Long id, String name, ActionStore.RequestStore.PendingRequest request)
            throws SQLException, JSONException {
        ContentValues row = app.database.requestStore.values(request);
        return call("tmm_save_task", id, row.getAsLong("RegGroupID"), name, row.getAsLong("TaskPreset"),
                row.getAsLong("NextScheduled_ms"), toJson(row).toString());
    }

    /** The place's SMS contact. */
    public SaveResult updatePlace(Long id, String label, ActionStore.PlaceTable.PlaceEntry entry) throws SQLException {
        return call("tmm_update_place_sms", id, label, entry.contactName, entry.contactPhone);
    }

    /** The place as the place editor has it: a place without id is added to its group (newId). */
    public SaveResult savePlace(ActionStore.PlaceTable.PlaceEntry entry) throws SQLException {
        return call("tmm_save_place", entry.id, entry.groupId, entry.label, entry.address,
                entry.latitude, entry.longitude, entry.r, entry.contactName, entry.contactPhone);
    }

    /** details: save time, goto type, goto text, free text, ETA text, ETA ms, one a line. */
    public SaveResult updateGotoPlace(LevActivity_Main.PageState state, String details) throws SQLException {
        return call("tmm_update_goto", state.groupId, details);
    }

    /** As updateGotoPlace, with the answer left in state.resultCode and state.resultMessage. */
    public void saveJourney(LevActivity_Main.PageState state, String details) {
        try {
            SaveResult result = updateGotoPlace(state, details);
            state.resultCode = (result == null) ? 0 : result.code;
            state.resultMessage = (result == null) ? "Problem with database connection." : result.message;
        } catch (SQLException e) {
            app.logError("ChartDataLoader.saveJourney: ", e, null);
            state.resultCode = 0;
            state.resultMessage = "Problem with network connection.";
        }
    }

    /**
     * An invite code for the group, valid for validMs: joinKey is the code (six digits). With a
     * label it stands for a new member row of that name, whose id is newId.
     */
    public SaveResult createInvite(Long groupId, String label, long validMs) throws SQLException {
        return callOnce("ChartDataLoader.createInvite: ", "tmm_invite_create", groupId, label, validMs);
    }

    /**
     * A purchase the billing service reported, credited to the group (once per purchase token):
     * code 1 credited, 2 credited before; newId is the group's credit.
     */
    public SaveResult creditPurchase(Long groupId, String sku, String purchaseToken, String orderId) throws SQLException {
        return callOnce("ChartDataLoader.creditPurchase: ", "tmm_purchase_credit", groupId, sku, purchaseToken, orderId);
    }

    /** The owner pays for the group's new options until options.expiryMillis from its credit. */
    public SaveResult extendGroup(Long groupId, LevActivity_Main.PageState.CostOptionsState options) throws SQLException {
        return callOnce("ChartDataLoader.extendGroup: ", "tmm_group_extend", groupId, options.expiryMillis,
                options.updateMins, options.maxMembers, options.maxPlaces, options.option1Enabled,
                options.option2Enabled, options.option3Enabled);
    }

    /** This device accepts or rejects its pending membership of the group (joined with a code). */
    public SaveResult answerMembership(Long groupId, boolean accept) throws SQLException {
        return callOnce("ChartDataLoader.answerMembership: ", "tmm_membership_answer", groupId, accept);
    }

    /** The owner deletes the group on the server. */
    public SaveResult deleteGroup(Long groupId) throws SQLException {
        return callOnce("ChartDataLoader.deleteGroup: ", "tmm_group_delete", groupId);
    }

    /** A new member entry of the group (memberId null), or a change of one, with its icon (null keeps it): newId is the member. */
    public SaveResult saveMember(Long groupId, Long memberId, String label, String phone, String email,
                                 String web, String patientId, String icon) throws SQLException {
        return callOnce("ChartDataLoader.saveMember: ", "tmm_member_save", groupId, memberId, label, phone,
                email, web, patientId, icon);
    }

    /** A Blue Maestro sensor as a member of the group: newId is the member. */
    public SaveResult addSensorMember(Long groupId, Long fullSensorId, String label) throws SQLException {
        return callOnce("ChartDataLoader.addSensorMember: ", "tmm_sensor_member_add", groupId,
                fullSensorId == null ? null : String.valueOf(fullSensorId), label);
    }

    /** A found sensor as a member of the group, with its reading and the place it was found at. */
    public SaveResult addSensorMember(Long groupId, TaskData.GroupStore.GroupMember sensor, String label) throws SQLException {
        return callOnce("ChartDataLoader.addSensorMember: ", "tmm_sensor_member_add", groupId,
                sensor.fullSensorId == null ? null : String.valueOf(sensor.fullSensorId), label, sensor.sensorJson,
                sensor.sensorTimestamp, sensor.latitude, sensor.longitude);
    }

    /**
     * Uploads the sensor scans recorded in the store and empties it once the server took them.
     * Returns how many were taken, or a negative code.
     */
    public int refresh(ActionStore store) throws SQLException, JSONException {
        final String tag = "ChartDataLoader.Bluetooth_DB_Refresh: ";
        JSONArray scans = new JSONArray();
        Cursor rows = store.sensors.query(null, "Scan_ms ASC", null);
        long lastId = Long.MIN_VALUE;
        try {
            while (rows != null && rows.moveToNext()) {
                scans.put(toJson(rows));
                lastId = Math.max(lastId, rows.getLong(rows.getColumnIndex("_id")));
            }
        } finally {
            if (rows != null) rows.close();
        }
        if (scans.length() == 0) return 0;
        if (!connect(tag)) return -1;
        SaveResult result = call("tmm_sensor_upload", scans.toString());
        if (result == null) return -1;
        if (result.code <= 0) return result.code;
        store.sensors.delete("_id<=?", String.valueOf(lastId));
        return result.count;
    }

    /**
     * Reads up to limit readings of the sensor member sensorKey (its local key) from startMs to endMs
     * into cursor; true when there are any. Every row has the location columns, so append asks nothing more.
     */
    public boolean query(Long sensorKey, Long endMs, int limit, boolean append, long startMs) throws SQLException {
        cursor = null;
        TaskData.GroupStore.GroupMember sensor = sensorKey == null ? null : app.database.groupStore.find("_id=?", null, sensorKey);
        if (sensor == null || !connect("ChartDataLoader.query: ")) return false;
        cursor = rows("tmm_sensor_history", sensor.memberId, startMs, endMs, (long) limit);
        return cursor.getRows().length > 0;
    }

    /** The rows of a server function that returns a table, with the registration first and args after it. */
    private synchronized RecordCursor rows(String function, Object... args) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(function).append("(?, ?");
        for (int i = 0; i < args.length; i++) sql.append(", ?");
        PreparedStatement statement = connection.prepareStatement(sql.append(")").toString());
        try {
            statement.setLong(1, settings.regId);
            statement.setString(2, settings.deviceKey);
            for (int i = 0; i < args.length; i++) statement.setObject(i + 3, args[i]);
            ResultSet rs = statement.executeQuery();
            ResultSetMetaData meta = rs.getMetaData();
            String[] columns = new String[meta.getColumnCount()];
            for (int i = 0; i < columns.length; i++) columns[i] = meta.getColumnLabel(i + 1);
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) row[i] = rs.getObject(i + 1);
                rows.add(row);
            }
            return new RecordCursor(columns, rows);
        } finally {
            statement.close();
        }
    }

    /**
     * The route of a member (tmmId, its device's registration) or of a sensor (fullSensorId): the
     * positions the server keeps, oldest first (Time_ms, Latitude, Longitude, Accuracy); null
     * without a connection.
     */
    public synchronized RecordCursor route(Long tmmId, String fullSensorId) throws SQLException {
        final String tag = "ChartDataLoader.route: ";
        boolean opened = (connection == null);
        if (opened && !connect(tag)) return null;
        try {
            return rows("tmm_route", tmmId, fullSensorId);
        } finally {
            if (opened) disconnect(tag);
        }
    }

    /** Ends a query; its rows stay in cursor. */
    public void endQuery(String tag) { disconnect(tag); }

    /** Pulls what changed since the last sync, on the connection already open. */
    public void reload() throws SQLException, JSONException {
        pull(settings.prefs.getLong("dbLastSyncms", 0L));
    }

    /** A message to a group, about or for memberId when given (kind e.g. "SensorReport"). */
    public SaveResult postMessage(Long groupId, Long memberId, String kind, String text, String json,
                                  String photo, String paint, Long replyToId) throws SQLException {
        return callOnce("ChartDataLoader.postMessage: ", "tmm_post_message", groupId, memberId, kind, text, json,
                photo, paint, replyToId);
    }

    /** A message to one member (itemId) of the state's group; language and tutor text go with it. */
    public SaveResult sendLinkedMessage(LevActivity_Main.PageState state, Long itemKey, Long itemId, String text,
                                        String photo, String paint, String language, String tutorText,
                                        Long replyFromId, Long replyToId) throws SQLException, JSONException {
        String json = new JSONObject().put("itemKey", itemKey).put("language", language)
                .put("tutorText", tutorText).put("replyFromId", replyFromId).toString();
        return postMessage(state.groupId, itemId, "Message", text, json, photo, paint, replyToId);
    }

    /** A member's action on a task (231 ack, 232 cancel, 234/235 status, 236 confirm, 237 complete). */
    public SaveResult logTaskEvent(LevActivity_Main.PageState state, int code,
                                   ActionStore.RequestStore.PendingRequest request,
                                   TaskData.TaskEventCursor.TaskEventRow event) throws SQLException, JSONException {
        return callOnce("ChartDataLoader.logTaskEvent: ", "tmm_log_task_event", state.groupId, request.id,
                (long) code, request.name, toJson(app.database.taskEvents.values(event)).toString());
    }

    /** Sends one waiting message; marks it sent, or throws so that the sender stops for now. */
    public void sendPendingItem(ActionStore.ItemRecords.ItemRecord item) {
        try {
            SaveResult result = postMessage(item.groupId, item.memberId, item.kind, item.text, item.json,
                    null, null, null);
            if (result == null || result.code <= 0)
                throw new IllegalStateException(result == null ? "no connection" : result.message);
            item.syncState = 1;
            // Kept as sent, so the next sync does not send it again.
            app.database.itemRecords.update(item);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    //=====================================================================================
    // sync

    /** Starts a sync on its own thread unless one runs; force pulls every row again. */
    public void sync(final boolean force) {
        if (syncing) return;
        syncing = true;
        new Thread(new Runnable() {
            public void run() {
                // A sync that could not reach the server says so on the main screen.
                LevActivity_Main main = app.mainActivity;
                try {
                    if (!syncNow(force) && main != null) main.runOnUiThread(new SnackbarRunnable(app, "sync",
                            "ChartDataLoader.sync: ", R.string.toast_problem_database, Snackbar.LENGTH_LONG, null, null));
                } finally {
                    // Only this thread ends its sync: a direct syncNow that ran first does not.
                    syncing = false;
                }
            }
        }, "ChartDataLoader.sync").start();
    }

    public void sync() { sync(false); }

    public void requestUpdate(boolean force) { sync(force); }

    @Override
    public void run() { sync(false); }

    /** The sync itself: sends the waiting items, the late alerts and the heartbeat, then pulls. */
    public synchronized boolean syncNow(boolean force) {
        final String tag = "ChartDataLoader.sync: ";
        boolean opened = (connection == null);
        try {
            if (opened && !connect(tag)) return false;
            new PendingItemsRunnable(app, tag).run();
            raiseLateAlerts();
            reportPosition(app.locationSource == null ? null : app.locationSource.lastFix);
            pull(force ? 0L : settings.prefs.getLong("dbLastSyncms", 0L));
            SaveResult config = call("tmm_server_config");
            if (config != null && config.code > 0) {
                app.serverConfig.skuList = config.joinKey == null ? "" : config.joinKey;
                app.serverConfig.groupCount = config.count;
            }
            return true;
        } catch (Exception e) {
            app.logError(tag, e, null);
            return false;
        } finally {
            if (opened) disconnect(tag);
        }
    }

    /** This device's heartbeat, with the fix (null: none) as its newest position. */
    public SaveResult reportPosition(util.Positioning.Readings.LocationFix fix) throws SQLException {
        return fix == null ? call("tmm_report_position", null, null, null, null)
                : call("tmm_report_position", fix.timeMillis, fix.latitude, fix.longitude, fix.accuracy);
    }

    /**
     * The late alert of this phone's goto (one per group) whose ETA plus lateTime (minutes) passed
     * before its near-place SMS went: raised once to the group as an alert, as a member raises one
     * (an Alert task), with the text the goto dialog built; lateAlertSentAt marks it raised.
     */
    public void raiseLateAlerts() throws SQLException, JSONException {
        long now = app.preferences.now();
        Cursor c = app.database.gotoPlaceTable.query("GotoType>0 AND LateAlert=1 AND LateAlertSentAt_ms IS NULL"
                + " AND NearSmsSentAt_ms IS NULL AND Eta_ms IS NOT NULL", null, null);
        try {
            while (c.moveToNext()) {
                ActionStore.RunTask.GotoPlaceRecord goal = app.database.gotoPlaceTable.readEntry(c);
                if (goal.eta + goal.lateTime * 60000L > now) continue;
                ActionStore.RequestStore.PendingRequest alert = app.database.requestStore.createTask(null, goal.lateMessage, null, 221);
                alert.groupId = goal.groupId;
                alert.nextRunMs = now;
                SaveResult result = saveTask(null, alert.name, alert);
                if (result == null || result.code <= 0) continue;
                goal.lateAlertSentAt = now;
                app.database.gotoPlaceTable.saveGoto(goal);
            }
        } finally {
            c.close();
        }
    }

    /**
     * The pull: hands every row of this device's groups changed since sinceMs to its local store,
     * keeps the server time as the next watermark (and the clock difference), and broadcasts each
     * changed group (RegGroupID) and each group's newest event (MaxEventLogID). Returns the row count.
     */
    public synchronized int pull(long sinceMs) throws SQLException, JSONException {
        PreparedStatement statement = connection.prepareStatement("SELECT tmm_now_ms()");
        long serverMs;
        try {
            ResultSet rs = statement.executeQuery();
            rs.next();
            serverMs = rs.getLong(1);
        } finally {
            statement.close();
        }
        LocaleHelper.dateDiffMs = serverMs - System.currentTimeMillis();
        Map<Long, Long> groups = new TreeMap<>();
        int count = 0;
        statement = connection.prepareStatement("SELECT kind, group_id, data FROM tmm_sync_pull(?, ?, ?)");
        try {
            statement.setLong(1, settings.regId);
            statement.setString(2, settings.deviceKey);
            statement.setLong(3, sinceMs);
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                String kind = rs.getString(1);
                Long groupId = rs.getLong(2);
                JSONObject row = new JSONObject(rs.getString(3));
                store(kind, toValues(row));
                Long maxEventLogId = groups.get(groupId);
                if (kind.equals("event") && (maxEventLogId == null || row.getLong("EventLogID") > maxEventLogId))
                    maxEventLogId = row.getLong("EventLogID");
                groups.put(groupId, maxEventLogId);
                count++;
            }
        } finally {
            statement.close();
        }
        settings.prefs.edit().putLong("dbLastSyncms", serverMs)
                .putString("dbDateDiffms", String.format(Locale.UK, "%d", LocaleHelper.dateDiffMs)).apply();
        for (Map.Entry<Long, Long> group : groups.entrySet()) {
            Intent intent = new Intent(app.actionGroupUpdated).setPackage(app.getPackageName());
            app.sendBroadcast(intent.putExtra("RegGroupID", group.getKey().longValue()));
            if (group.getValue() == null) continue;
            intent = new Intent(app.actionEventLogUpdated).setPackage(app.getPackageName());
            app.sendBroadcast(intent.putExtra("RegGroupID", group.getKey().longValue())
                    .putExtra("MaxEventLogID", group.getValue().longValue()));
        }
        return count;
    }

    /** Hands one pulled row to the local store of its kind. */
    public void store(String kind, ContentValues row) {
        switch (kind) {
            case "group": app.database.groupTable.replace(row); break;
            case "member": app.database.groupStore.replace(row); break;
            case "place": app.database.placeTable.replace(row); break;
            case "goto": app.database.gotoPlaceTable.replace(row); break;
            case "task": app.database.requestStore.replace(row); break;
            case "taskevent": app.database.taskEvents.replace(row); break;
            case "event": app.database.events.replace(row); break;
            case "link": app.database.groupLinks.replace(row); break;
        }
    }

    //=====================================================================================
    // rows as JSON and back

    public static JSONObject toJson(ContentValues row) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> column : row.valueSet())
            json.put(column.getKey(), column.getValue() == null ? JSONObject.NULL : column.getValue());
        return json;
    }

    public static JSONObject toJson(Cursor cursor) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER: json.put(cursor.getColumnName(i), cursor.getLong(i)); break;
                case Cursor.FIELD_TYPE_FLOAT: json.put(cursor.getColumnName(i), cursor.getDouble(i)); break;
                case Cursor.FIELD_TYPE_STRING: json.put(cursor.getColumnName(i), cursor.getString(i)); break;
                default: json.put(cursor.getColumnName(i), JSONObject.NULL); break;
            }
        }
        return json;
    }

    public static ContentValues toValues(JSONObject json) {
        ContentValues row = new ContentValues();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL) row.putNull(key);
            else if (value instanceof Integer || value instanceof Long) row.put(key, ((Number) value).longValue());
            else if (value instanceof Number) row.put(key, ((Number) value).doubleValue());
            else if (value instanceof Boolean) row.put(key, (Boolean) value);
            else row.put(key, value.toString());
        }
        return row;
    }
}
