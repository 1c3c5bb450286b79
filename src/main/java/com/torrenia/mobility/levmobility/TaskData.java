package com.torrenia.mobility.levmobility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The app's local database: one SQLite file with a table per kind of record, created on first
 * use. TaskData holds the shared machinery (the open helper, {@link Table} and {@link Row}) and
 * the member, task event, story event and group link stores; {@link ActionStore} adds the other
 * stores and is the one object the application keeps.
 * <p>
 * Every store follows the same convention: {@code query(where, orderBy, limit)} returns an open
 * Cursor, {@code fromCursor(cursor)} reads the row under it (null when there is none), and
 * {@code update(record)} writes a record back, inserting it when it has no key yet. A column can
 * stand under several field names of the record; reading fills them all, and writing takes the
 * one that was changed since the row was read.
 */
public class TaskData extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "levmobility.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TAG = "TaskData";

    public final Lev_ThisApplication app;
    public final List<Table<?>> tables = new ArrayList<>();

    public final GroupStore groupStore;
    public final TaskEventCursor taskEvents;
    public final StoryEvent events;
    public final GroupLinks groupLinks;

    public TaskData(Lev_ThisApplication app) {
        super(app, DATABASE_NAME, null, DATABASE_VERSION);
        this.app = app;
        groupStore = new GroupStore(this);
        taskEvents = new TaskEventCursor(this);
        events = new StoryEvent(this);
        groupLinks = new GroupLinks(this);
    }

    /** Drops every local row of a group (one deleted on the server), and the links to it. */
    public void deleteGroupRows(long groupId) {
        for (Table<?> table : tables)
            for (String[] column : table.columns)
                if (column[0].equals("RegGroupID") || column[0].equals("SubscriberGroupID"))
                    table.delete(column[0] + "=?", String.valueOf(groupId));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Table<?> table : tables)
            db.execSQL(table.createSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Table<?> table : tables)
            db.execSQL("DROP TABLE IF EXISTS " + table.table);
        onCreate(db);
    }

    /** A record read from or written to a table; it remembers the values it was read with. */
    public static class Row {
        public Table<?> source;
        public final HashMap<String, Object> stored = new HashMap<>();

        /** A field-by-field copy of this record, with the same stored values. */
        @SuppressWarnings("unchecked")
        public <R extends Row> R copyRow() {
            try {
                Row copy = getClass().getDeclaredConstructor().newInstance();
                for (Class<?> c = getClass(); c != Row.class; c = c.getSuperclass())
                    for (Field f : c.getDeclaredFields())
                        if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
                            f.set(copy, f.get(this));
                copy.source = source;
                copy.stored.putAll(stored);
                return (R) copy;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** Reads this record's row again from its table; false when it is gone. */
        public boolean refresh() {
            return source != null && source.reload(this);
        }
    }

    /**
     * One table and its record type. columns[i] is {column name, SQL type, field, more fields};
     * columns[0] is the primary key.
     */
    public abstract static class Table<R extends Row> {
        public final TaskData owner;
        public final String table;
        public final Class<R> type;
        public final String[][] columns;
        public final String keyColumn;
        /** The columns that identify a row the server sends without the local key. */
        public String[] serverKey;

        protected Table(TaskData owner, String table, Class<R> type, String[][] columns) {
            this.owner = owner;
            this.table = table;
            this.type = type;
            this.columns = columns;
            this.keyColumn = columns[0][0];
            owner.tables.add(this);
        }

        public SQLiteDatabase db() {
            return owner.getWritableDatabase();
        }

        public String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(columns[i][0]).append(' ').append(columns[i][1]);
                if (i == 0) sb.append(" PRIMARY KEY");
            }
            return sb.append(")").toString();
        }

        /** The given where (with its args for its ?s) and order fragments; returns an open cursor. */
        public Cursor query(String where, String orderBy, String limit, String... args) {
            return db().query(table, null, where, args, null, null, orderBy, limit);
        }

        /** The record under the cursor, or null when the cursor is on no row or cannot be read. */
        public R fromCursor(Cursor cursor) {
            if (cursor == null || cursor.isBeforeFirst() || cursor.isAfterLast())
                return null;
            try {
                R record = type.getDeclaredConstructor().newInstance();
                read(cursor, record);
                return record;
            } catch (Exception e) {
                owner.app.logError(TAG + "." + table + ".fromCursor", e);
                return null;
            }
        }

        /** The first record matching a parameterised where, or null. */
        public R find(String where, String orderBy, Object... args) {
            String[] values = new String[args.length];
            for (int i = 0; i < args.length; i++)
                values[i] = arg(args[i]);
            Cursor cursor = db().query(table, null, where, values, null, null, orderBy, "1");
            try {
                return cursor.moveToFirst() ? fromCursor(cursor) : null;
            } finally {
                cursor.close();
            }
        }

        /**
         * Stores a row as the server sends it (column name to value): it replaces the row with
         * the same primary key, or else the same server key columns, or is inserted.
         */
        public void replace(ContentValues row) {
            ContentValues values = new ContentValues();
            for (String[] column : columns)
                if (row.containsKey(column[0])) put(values, column[0], row.get(column[0]));
            SQLiteDatabase db = db();
            if (serverKey == null || values.get(keyColumn) != null) {
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                return;
            }
            StringBuilder where = new StringBuilder();
            List<String> args = new ArrayList<>();
            for (String column : serverKey) {
                if (where.length() > 0) where.append(" AND ");
                Object v = values.get(column);
                if (v == null) where.append(column).append(" IS NULL");
                else {
                    where.append(column).append("=?");
                    args.add(arg(v));
                }
            }
            if (db.update(table, values, where.toString(), args.toArray(new String[0])) == 0)
                db.insert(table, null, values);
        }

        /** A value as a selection argument: a boolean as 1 or 0, as SQLite stores it. */
        private static String arg(Object v) {
            return String.valueOf(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v);
        }

        /** Deletes the rows matching where (with its args for its ?s); null deletes them all. */
        public int delete(String where, String... args) {
            return db().delete(table, where, args);
        }

        /**
         * Writes the record: updates its row when it has a key that is stored, else inserts it
         * and gives it the new key. Returns the key.
         */
        public Long update(R record) {
            beforeWrite(record);
            ContentValues values = values(record);
            Object key = values.get(keyColumn);
            SQLiteDatabase db = db();
            if (key == null || db.update(table, values, keyColumn + "=?", new String[]{String.valueOf(key)}) == 0) {
                long rowId = db.insertOrThrow(table, null, values);
                if (key == null) {
                    key = rowId;
                    setColumn(record, columns[0], rowId);
                }
            }
            record.source = this;
            return ((Number) key).longValue();
        }

        /** Sets the values a stored row always has (timestamps, defaults) before it is written. */
        protected void beforeWrite(R record) {
        }

        public boolean reload(Row record) {
            Object key = record.stored.get(keyColumn);
            if (key == null) return false;
            Cursor cursor = db().query(table, null, keyColumn + "=?", new String[]{String.valueOf(key)}, null, null, null, "1");
            try {
                if (!cursor.moveToFirst()) return false;
                read(cursor, record);
                return true;
            } finally {
                cursor.close();
            }
        }

        public void read(Cursor cursor, Row record) {
            for (String[] column : columns) {
                int index = cursor.getColumnIndex(column[0]);
                if (index < 0) continue;
                Object value;
                if (cursor.isNull(index)) value = null;
                else if (column[1].startsWith("INTEGER")) value = cursor.getLong(index);
                else if (column[1].startsWith("REAL")) value = cursor.getDouble(index);
                else if (column[1].startsWith("BLOB")) value = cursor.getBlob(index);
                else value = cursor.getString(index);
                setColumn(record, column, value);
            }
            record.source = this;
        }

        /** The values to write: per column, the field changed since reading, else the first set. */
        public ContentValues values(R record) {
            ContentValues values = new ContentValues();
            for (String[] column : columns) {
                boolean wasRead = record.stored.containsKey(column[0]);
                Object old = record.stored.get(column[0]);
                Object value = old;
                for (int i = 2; i < column.length; i++) {
                    Object v = toColumn(record, column[i], column[1]);
                    if (wasRead ? !equal(v, old) : v != null) {
                        value = v;
                        break;
                    }
                }
                put(values, column[0], value);
                setColumn(record, column, value);
            }
            return values;
        }

        private static boolean equal(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }

        private static void put(ContentValues values, String name, Object value) {
            if (value == null) values.putNull(name);
            else if (value instanceof Long) values.put(name, (Long) value);
            else if (value instanceof Double) values.put(name, (Double) value);
            else if (value instanceof Number) values.put(name, ((Number) value).longValue());
            else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1L : 0L);
            else if (value instanceof byte[]) values.put(name, (byte[]) value);
            else values.put(name, value.toString());
        }

        /** Puts a column value into every field of the column and remembers it as stored. */
        public void setColumn(Row record, String[] column, Object value) {
            record.stored.put(column[0], value);
            for (int i = 2; i < column.length; i++) {
                try {
                    Field f = record.getClass().getField(column[i]);
                    f.set(record, toField(f.getType(), value));
                } catch (Exception e) {
                    owner.app.logError(TAG + "." + table + "." + column[i], e);
                }
            }
        }

        private Object toColumn(Row record, String field, String sqlType) {
            Object v;
            try {
                v = record.getClass().getField(field).get(record);
            } catch (Exception e) {
                throw new IllegalStateException(table + "." + field, e);
            }
            if (v == null) return null;
            if (v instanceof Date) v = ((Date) v).getTime();
            else if (v instanceof Boolean) v = ((Boolean) v) ? 1L : 0L;
            if (sqlType.startsWith("INTEGER"))
                return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : Long.valueOf(v.toString());
            if (sqlType.startsWith("REAL"))
                return v instanceof Number ? Double.valueOf(((Number) v).doubleValue()) : Double.valueOf(v.toString());
            if (sqlType.startsWith("BLOB")) return v;
            return v.toString();
        }

        private static Object toField(Class<?> t, Object v) {
            boolean primitive = t.isPrimitive();
            if (v == null) {
                if (!primitive) return null;
                if (t == boolean.class) return false;
                v = 0L;
            }
            if (t == String.class) return v.toString();
            if (t == byte[].class) return v;
            if (t == Uri.class) return Uri.parse(v.toString());
            Number n = v instanceof Number ? (Number) v : Double.valueOf(v.toString());
            if (t == Long.class || t == long.class) return n.longValue();
            if (t == Integer.class || t == int.class) return n.intValue();
            if (t == Double.class || t == double.class) return n.doubleValue();
            if (t == Float.class || t == float.class) return n.floatValue();
            if (t == Boolean.class || t == boolean.class) return n.longValue() != 0;
            if (t == Timestamp.class) return new Timestamp(n.longValue());
            if (t == Date.class) return new Date(n.longValue());
            return v;
        }
    }

    static String[] col(String name, String type, String... fields) {
        String[] c = new String[fields.length + 2];
        c[0] = name;
        c[1] = type;
        System.arraycopy(fields, 0, c, 2, fields.length);
        return c;
    }

    static final String INT = "INTEGER", REAL = "REAL", TEXT = "TEXT";

    /** The members (people, devices and sensors) of the groups, one row per member of a group. */
    public static class GroupStore extends Table<GroupStore.GroupMember> {
        public GroupStore(TaskData owner) {
            super(owner, "GroupMembers", GroupMember.class, new String[][]{
                    col("_id", INT, "key", "itemKey"),
                    col("RegGroupID", INT, "groupId"),
                    col("RegGroupKey", INT, "groupKey"),
                    col("RegGroupMemberID", INT, "memberId", "id"),
                    col("UserID", INT, "userId"),
                    col("TMM_ID", INT, "tmmId"),
                    col("BMsensorFullSensorID", INT, "fullSensorId", "sensor"),
                    col("MemberLabel", TEXT, "label", "displayName"),
                    col("MemberName", TEXT, "name", "rawName"),
                    col("Sys01HBTimeStamp_ms", INT, "lastSeen", "lastActiveMillis"),
                    col("Distance_km", REAL, "distanceKm"),
                    col("PlaceLabel", TEXT, "placeLabel"),
                    col("GroupColourTag", TEXT, "groupColourTag"),
                    col("SensorID", INT, "sensorId"),
                    col("SensorAddress", TEXT, "sensorAddress"),
                    // The type of a sensor is its model version (13, 23, 27), which the member icons read.
                    col("SensorVersion", INT, "sensorVersion", "sensorType"),
                    col("SensorJson", TEXT, "sensorJson"),
                    col("SensorTimestamp_ms", INT, "sensorTimestamp"),
                    col("SensorTime_ms", INT, "sensorTime"),
                    col("ScanTime_ms", INT, "scanTime"),
                    col("Address", TEXT, "address"),
                    col("IconName", TEXT, "iconName"),
                    col("IconCode", TEXT, "iconCode"),
                    col("IconKey", TEXT, "iconKey"),
                    col("IconID", INT, "iconId"),
                    col("Icon", TEXT, "icon"),
                    col("IconUrl", TEXT, "iconUrl"),
                    col("AvatarName", TEXT, "avatarName"),
                    col("MarkerIconName", TEXT, "markerIconName"),
                    col("ImageID", TEXT, "imageId", "image", "iconImage"),
                    col("Photo", TEXT, "photo"),
                    col("PhotoID", INT, "photoId"),
                    col("PhotoPath", TEXT, "photoPath"),
                    col("PhotoUri", TEXT, "photoUri"),
                    col("PaintID", INT, "paintId"),
                    col("Emoji", TEXT, "emoji"),
                    col("EmojiID", INT, "emojiId"),
                    col("EmojiName", TEXT, "emojiName"),
                    col("EmojiTime_ms", INT, "emojiTime"),
                    col("ColourIndex", INT, "colourIndex"),
                    col("TypeID", INT, "typeId"),
                    col("DeviceType", INT, "deviceType"),
                    col("Latitude", REAL, "latitude"),
                    col("Longitude", REAL, "longitude"),
                    col("LastLocation", TEXT, "lastLocation"),
                    col("PlaceState", INT, "placeState"),
                    col("Phone", TEXT, "phone", "phoneNumber"),
                    col("Email", TEXT, "email", "emailAddress"),
                    col("Web", TEXT, "web", "webAddress"),
                    col("ContactKey", TEXT, "contactKey"),
                    col("TelAndroid", INT, "telAndroid"),
                    col("TelSmsOnly", INT, "telSmsOnly"),
                    col("Flags", INT, "flags"),
                    col("StatusBits", INT, "statusBits"),
                    col("Permissions", INT, "permissions"),
                    col("PermissionFlags", INT, "permissionFlags"),
                    col("RoleFlags", INT, "roleFlags"),
                    col("OwnerID", INT, "ownerId"),
                    col("OwnerSince_ms", INT, "ownerSince"),
                    col("SecurityCode", TEXT, "securityCode"),
                    col("SecurityPassed", TEXT, "securityPassed"),
                    col("SecurityKey", TEXT, "securityKey"),
                    col("SecurityFlag", TEXT, "securityFlag"),
                    col("IsMobile", INT, "isMobile"),
                    col("IsFixed", INT, "isFixed"),
                    col("SosState", TEXT, "sosState"),
                    col("ScreenState", TEXT, "screenState"),
                    col("Broadcast", TEXT, "broadcast"),
                    col("Usage", TEXT, "usage"),
                    col("Detail", TEXT, "detail"),
                    col("Details", TEXT, "details"),
                    col("StatusFlag", TEXT, "statusFlag"),
                    col("Request", TEXT, "request"),
                    col("InviteCode", INT, "inviteCode"),
                    col("InviteExpiry_ms", INT, "inviteExpiry"),
                    col("Favourite", INT, "favourite"),
                    col("PatientID", TEXT, "patientId"),
                    col("TildeMarker", TEXT, "tildeMarker"),
                    col("TrackingEnd_ms", INT, "trackingEnd"),
                    col("UploadTime_ms", INT, "uploadTime"),
                    col("DownloadTime_ms", INT, "downloadTime"),
                    col("DisabledTime_ms", INT, "disabledTime"),
            });
            serverKey = new String[]{"RegGroupID", "RegGroupMemberID", "BMsensorFullSensorID"};
        }

        /** One member row. Fields that share a column are the names the screens use for it. */
        public static class GroupMember extends Row {
            public Long key, itemKey, groupId, groupKey, memberId, id, userId, tmmId, fullSensorId, sensor;
            public String label, displayName, name, rawName, placeLabel, groupColourTag;
            public Long lastSeen, lastActiveMillis;
            public Double distanceKm;
            public Long sensorId, sensorTimestamp, sensorTime, scanTime;
            public Integer sensorVersion;
            public Long sensorType;
            public String sensorAddress, sensorJson, address;
            public String iconName, iconCode, iconKey, icon, iconUrl, avatarName, markerIconName, imageId, image, iconImage, photo, photoPath;
            public Long iconId, photoId, paintId, emojiId, emojiTime, colourIndex, typeId, deviceType;
            public Uri photoUri;
            public String emoji, emojiName;
            public Double latitude, longitude;
            public String lastLocation;
            public Long placeState;
            public String phone, phoneNumber, email, emailAddress, web, webAddress, contactKey;
            public Long telAndroid, telSmsOnly;
            public Long flags, statusBits, permissions, permissionFlags, roleFlags, ownerId, ownerSince, isMobile, isFixed, favourite;
            public String securityCode, securityPassed, securityKey, securityFlag, sosState, screenState, broadcast, usage;
            public String detail, details, statusFlag, request, patientId, tildeMarker;
            public Long trackingEnd, uploadTime, downloadTime, disabledTime;
            /** The open invite code of an invited member, and when it expires. */
            public Long inviteCode, inviteExpiry;
            /** Row positions written by the lists that show the member. */
            public int index, position;

            public GroupMember copy() {
                return copyRow();
            }

            public boolean hasSensor() {
                return fullSensorId != null;
            }

            public boolean hasPhone() {
                return phone != null && phone.length() > 0;
            }

            public boolean hasEmail() {
                return email != null && email.length() > 0;
            }

            public boolean hasWeb() {
                return web != null && web.length() > 0;
            }

            public boolean hasContact() {
                return contactKey != null && contactKey.length() > 0;
            }

            public boolean isFavourite() {
                return favourite != null && favourite != 0;
            }

            public boolean isPatient() {
                return patientId != null && patientId.length() > 0;
            }
        }

        public GroupMember readMember(Cursor cursor) {
            return fromCursor(cursor);
        }

        /** The given where and order fragments with selection arguments. */
        public Cursor queryMembers(String where, String[] selectionArgs, String orderBy) {
            return db().query(table, null, where, selectionArgs, null, null, orderBy);
        }

        /** The member row with this member id, or else the one of this user. */
        public GroupMember findMember(Long memberIdOrUserId) {
            if (memberIdOrUserId == null) return null;
            GroupMember m = find("RegGroupMemberID=?", null, memberIdOrUserId);
            return m != null ? m : find("UserID=?", "RegGroupID DESC", memberIdOrUserId);
        }

        /**
         * The group's own row (the one without a member id), or a new unsaved row for the group
         * when there is none.
         */
        public GroupMember findGroup(Long groupId) {
            GroupMember m = find("RegGroupID=? AND RegGroupMemberID IS NULL", null, groupId);
            if (m == null) {
                m = new GroupMember();
                m.groupId = groupId;
            }
            return m;
        }

        /** The member of the group with this key that is this sensor, or null. */
        public GroupMember findBySensor(Long groupKey, Long fullSensorId) {
            if (fullSensorId == null) return null;
            return find("RegGroupKey=? AND BMsensorFullSensorID=?", null, groupKey, fullSensorId);
        }

        /** The member id of the user in the group, or null when the user is not a member. */
        public Long lookupMemberId(Long groupId, long userId) {
            GroupMember m = find("RegGroupID=? AND UserID=? AND RegGroupMemberID IS NOT NULL", null, groupId, userId);
            return m == null ? null : m.memberId;
        }

        /** Writes the group's colour tag on every member row of the group with this key. */
        public int setGroupColour(Long groupKey, String colourTag) {
            ContentValues values = new ContentValues();
            values.put("GroupColourTag", colourTag);
            return db().update(table, values, "RegGroupKey=?", new String[]{String.valueOf(groupKey)});
        }
    }

    /** The task events: one member's actions on one task request (FromTemplateID). */
    public static class TaskEventCursor extends Table<TaskEventCursor.TaskEventRow> {
        public TaskEventCursor(TaskData owner) {
            super(owner, "TaskEvents", TaskEventRow.class, new String[][]{
                    col("_id", INT, "id"),
                    col("RegGroupID", INT, "groupId"),
                    col("FromTemplateID", INT, "requestId"),
                    col("RegGroupMemberID", INT, "memberId"),
                    col("Scheduled_ms", INT, "eventTime"),
                    col("CreateTimestamp_ms", INT, "time"),
                    // Start is the acknowledgement, progress 1 and 2 the status and other status,
                    // progress 3 the confirmation (the task menu's buttons and their runnables).
                    col("AckTime_ms", INT, "ackTime", "startedMs"),
                    col("ConfirmedAt_ms", INT, "confirmedAt", "progress3Ms"),
                    col("StatusTime_ms", INT, "statusTime", "progress1Ms"),
                    col("OtherStatusTime_ms", INT, "otherStatusTime", "progress2Ms"),
                    col("CompleteTime_ms", INT, "completeTime", "completedMs"),
                    col("CancelTime_ms", INT, "cancelTime", "cancelledMs"),
                    col("Done", INT, "done"),
                    col("ActorID", INT, "actorId"),
                    col("ActorName", TEXT, "actorName"),
                    col("ActorImage", TEXT, "actorImage"),
                    col("ActorColour", INT, "actorColour"),
                    col("Photo_ms", INT, "photoMs"),
                    col("String_ms", INT, "stringMs"),
                    col("StringValue", TEXT, "stringValue"),
                    col("Long_ms", INT, "longMs"),
                    col("LongValue", INT, "longValue"),
                    col("Double_ms", INT, "doubleMs"),
                    col("DoubleValue", REAL, "doubleValue"),
                    col("EstComplete_ms", INT, "estCompleteMs"),
                    col("ImageString64", TEXT, "imageString64"),
                    col("PaintString64", TEXT, "paintString64"),
            });
            serverKey = new String[]{"FromTemplateID", "RegGroupMemberID", "Scheduled_ms"};
        }

        /** One task event row; the labels are the request's, filled in when the row is read. */
        public static class TaskEventRow extends Row {
            public Long id, groupId, requestId, memberId, eventTime;
            public long time;
            public Long ackTime, confirmedAt, statusTime, otherStatusTime, completeTime, completedMs, cancelTime, cancelledMs;
            public boolean done, modified, changed;
            public Long actorId, actorColour;
            public String actorName, actorImage;
            public Long startedMs, progress1Ms, progress2Ms, progress3Ms, photoMs, stringMs, longMs, doubleMs, estCompleteMs;
            public String stringValue;
            public Long longValue;
            public Double doubleValue;
            public String imageString64, paintString64;
            public String startLabel, cancelLabel, progress1Label, progress2Label, progress3Label, completeLabel,
                    estCompleteLabel, photoLabel, stringLabel, longLabel, doubleLabel;

            /** The label to show; an unset label shows as empty text. */
            public String localize(String label) {
                return label == null ? "" : label;
            }

            void labelsFrom(ActionStore.RequestStore.PendingRequest r) {
                startLabel = r.startLabel;
                cancelLabel = r.cancelLabel;
                progress1Label = r.progress1Label;
                progress2Label = r.progress2Label;
                progress3Label = r.progress3Label;
                completeLabel = r.completeLabel;
                estCompleteLabel = r.estCompleteLabel;
                photoLabel = r.photoLabel;
                stringLabel = r.stringLabel;
                longLabel = r.longLabel;
                doubleLabel = r.doubleLabel;
            }
        }

        ActionStore.RequestStore requests() {
            return ((ActionStore) owner).requestStore;
        }

        @Override
        public TaskEventRow fromCursor(Cursor cursor) {
            TaskEventRow row = super.fromCursor(cursor);
            if (row != null && row.requestId != null) {
                ActionStore.RequestStore.PendingRequest r = requests().findTask(row.requestId.intValue());
                if (r != null) row.labelsFrom(r);
            }
            return row;
        }

        @Override
        protected void beforeWrite(TaskEventRow row) {
            if (row.time == 0) row.time = System.currentTimeMillis();
        }

        /**
         * This device's event on the request for its current schedule, or a new unsaved one. It
         * carries this device's member id, so that the server's copy pulled later replaces it.
         */
        public TaskEventRow findOrCreate(ActionStore.RequestStore.PendingRequest request) {
            Long memberId = owner.groupStore.lookupMemberId(request.groupId, owner.app.connectionSettings.regId);
            TaskEventRow row = request.id == null || memberId == null ? null : request.nextTime == null
                    ? find("FromTemplateID=? AND RegGroupMemberID=? AND Scheduled_ms IS NULL", "CreateTimestamp_ms DESC", request.id, memberId)
                    : find("FromTemplateID=? AND RegGroupMemberID=? AND Scheduled_ms=?", "CreateTimestamp_ms DESC", request.id, memberId, request.nextTime);
            if (row == null) {
                row = new TaskEventRow();
                row.groupId = request.groupId;
                row.requestId = request.id;
                row.memberId = memberId;
                row.eventTime = request.nextTime;
                row.time = System.currentTimeMillis();
            }
            row.labelsFrom(request);
            return row;
        }

        /** Fills the actor's name, picture and colour from the actor's member row. */
        public void loadActor(TaskEventRow row) {
            GroupStore.GroupMember m = row.groupId == null
                    ? owner.groupStore.find("RegGroupMemberID=?", null, row.actorId)
                    : owner.groupStore.find("RegGroupID=? AND RegGroupMemberID=?", null, row.groupId, row.actorId);
            setActor(row, m);
        }

        /** When the actor is still unnamed, looks the actor id up as a user id. */
        public void resolveActor(TaskEventRow row) {
            if (row.actorName == null && row.actorId != null)
                setActor(row, owner.groupStore.find("UserID=?", null, row.actorId));
        }

        private static void setActor(TaskEventRow row, GroupStore.GroupMember m) {
            if (m == null) return;
            row.actorName = m.label != null ? m.label : m.name;
            row.actorImage = m.imageId;
            row.actorColour = m.colourIndex;
        }
    }

    /** The story events and alerts of the groups (the group event log). */
    public static class StoryEvent extends Table<StoryEvent.EventItem> {
        public StoryEvent(TaskData owner) {
            super(owner, "StoryEvents", EventItem.class, new String[][]{
                    col("EventLogID", INT, "id"),
                    col("RegGroupID", INT, "groupId"),
                    col("EventTimestamp_ms", INT, "eventTime", "time"),
                    col("AckTimestamp_ms", INT, "ackTime", "ackedAt"),
                    col("Updated_ms", INT, "updated"),
                    col("EventType", INT, "eventType"),
                    col("IsAlert", INT, "isAlert"),
                    col("EventText", TEXT, "eventText"),
                    col("RegGroupMemberID", INT, "memberId", "fromMemberId"),
                    col("MemberLabel", TEXT, "memberName", "fromMemberLabel"),
                    col("MemberIconName", TEXT, "memberIconName"),
                    col("MemberCustomIcon", TEXT, "memberCustomIcon"),
                    col("ObjectRegGroupMemberID", INT, "objectMemberId", "toMemberId"),
                    col("ObjectMemberLabel", TEXT, "objectMemberName", "objectMemberLabel", "toMemberLabel"),
                    col("ObjectMemberIconName", TEXT, "objectMemberIconName"),
                    col("ObjectMemberCustomIcon", TEXT, "objectMemberCustomIcon"),
                    col("PlaceID", INT, "placeId"),
                    col("PlaceLabel", TEXT, "placeName", "placeLabel"),
                    col("PlaceIconName", TEXT, "placeIconName", "placeIcon"),
                    col("PlaceColourIndex", INT, "placeColourIndex"),
                    col("RequestID", INT, "requestId", "taskId"),
                    col("TaskDetail", INT, "taskDetail"),
            });
            new EventLog(owner);
        }

        /** One story event; a null ackTime means unacknowledged. */
        public static class EventItem extends Row {
            public Long id, groupId, eventTime, ackTime, memberId, fromMemberId, objectMemberId, toMemberId, placeId;
            public Date time, updated;
            public Timestamp ackedAt;
            public int eventType;
            public boolean isAlert;
            public String eventText, memberName, fromMemberLabel, memberIconName, memberCustomIcon;
            public String objectMemberName, objectMemberLabel, toMemberLabel, objectMemberIconName, objectMemberCustomIcon;
            public String placeName, placeLabel, placeIconName, placeIcon;
            public Long placeColourIndex, requestId, taskId, taskDetail;
        }

        @Override
        protected void beforeWrite(EventItem item) {
            item.updated = new Date();
        }

        /** An event pulled again keeps this device's acknowledgement, which the server does not keep. */
        @Override
        public void replace(ContentValues row) {
            EventItem old = row.containsKey("AckTimestamp_ms") ? null : find("EventLogID=?", null, row.getAsLong("EventLogID"));
            if (old != null && old.ackTime != null) row.put("AckTimestamp_ms", old.ackTime);
            super.replace(row);
        }

        /**
         * The number of unacknowledged events of the group (0 when all are acknowledged), or -1
         * when they cannot be counted.
         */
        public int countEvents(Long groupId) {
            try {
                return (int) count("RegGroupID=? AND AckTimestamp_ms IS NULL", groupId);
            } catch (Exception e) {
                owner.app.logError(TAG + ".countEvents", e);
                return -1;
            }
        }

        /** The number of unacknowledged alerts of the group. */
        public long countAlerts(Long groupId) {
            return count("RegGroupID=? AND AckTimestamp_ms IS NULL AND IsAlert<>0", groupId);
        }

        private long count(String where, Long groupId) {
            Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, new String[]{String.valueOf(groupId)});
            try {
                return c.moveToFirst() ? c.getLong(0) : 0;
            } finally {
                c.close();
            }
        }

        /**
         * Acknowledges, at ackTime, the unacknowledged events that match every criterion given
         * (a task's events, a group's, a member's); true when rows changed. With no criterion
         * nothing is acknowledged.
         */
        public boolean acknowledgeEvents(Long taskId, Long groupId, Long ackTime, Long memberId) {
            StringBuilder where = new StringBuilder("AckTimestamp_ms IS NULL");
            List<String> args = new ArrayList<>();
            if (taskId != null) { where.append(" AND RequestID=?"); args.add(String.valueOf(taskId)); }
            if (groupId != null) { where.append(" AND RegGroupID=?"); args.add(String.valueOf(groupId)); }
            if (memberId != null) { where.append(" AND RegGroupMemberID=?"); args.add(String.valueOf(memberId)); }
            if (args.isEmpty()) return false;
            return acknowledge(where.toString(), args, ackTime);
        }

        /**
         * Acknowledges one story event at ackTime, and with a task event the other unacknowledged
         * events of the same task; true when rows changed.
         */
        public boolean acknowledgeEvent(EventItem item, Long ackTime) {
            StringBuilder where = new StringBuilder("AckTimestamp_ms IS NULL AND (EventLogID=?");
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(item.id));
            if (item.taskId != null) {
                where.append(" OR (RegGroupID=? AND RequestID=?)");
                args.add(String.valueOf(item.groupId));
                args.add(String.valueOf(item.taskId));
            }
            return acknowledge(where.append(")").toString(), args, ackTime);
        }

        /** Acknowledges the events that match where at ackTime (now when null); true when rows changed. */
        private boolean acknowledge(String where, List<String> args, Long ackTime) {
            ContentValues values = new ContentValues();
            values.put("AckTimestamp_ms", ackTime != null ? ackTime : System.currentTimeMillis());
            values.put("Updated_ms", System.currentTimeMillis());
            return db().update(table, values, where, args.toArray(new String[0])) > 0;
        }

        /** Remembers the highest event-log id the server has announced for the group. */
        public void setMaxEventLogId(long groupId, long maxEventLogId) {
            ContentValues values = new ContentValues();
            values.put("RegGroupID", groupId);
            values.put("MaxEventLogID", maxEventLogId);
            db().insertWithOnConflict(EventLog.NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        /** The highest event-log id remembered for the group, or 0. */
        public long getMaxEventLogId(long groupId) {
            Cursor c = db().query(EventLog.NAME, new String[]{"MaxEventLogID"}, "RegGroupID=?", new String[]{String.valueOf(groupId)}, null, null, null);
            try {
                return c.moveToFirst() ? c.getLong(0) : 0;
            } finally {
                c.close();
            }
        }

        /** The per-group event-log watermark (RegGroupID, MaxEventLogID). */
        static class EventLog extends Table<Row> {
            static final String NAME = "EventLog";

            EventLog(TaskData owner) {
                super(owner, NAME, Row.class, new String[][]{col("RegGroupID", INT), col("MaxEventLogID", INT)});
            }
        }
    }

    /** The links between groups (subscriptions and subscription keys). */
    public static class GroupLinks extends Table<GroupLinks.GroupLink> {
        public GroupLinks(TaskData owner) {
            super(owner, "GroupLinks", GroupLink.class, new String[][]{
                    col("_id", INT, "id"),
                    col("RegGroupID", INT, "groupId"),
                    col("SubscriberGroupID", INT, "subscriberGroupId"),
                    col("SenderID", INT, "senderId"),
                    col("AuthorID", INT, "authorId"),
                    col("ParentAuthorID", INT, "parentAuthorId"),
                    col("LinkKey", INT, "linkKey"),
                    col("Expires_ms", INT, "expires"),
                    col("Updated_ms", INT, "updated"),
            });
            serverKey = new String[]{"RegGroupID", "SubscriberGroupID"};
        }

        /** One link; a null subscriberGroupId is a subscription key (linkKey, valid until expires). */
        public static class GroupLink extends Row {
            public Long id, groupId, subscriberGroupId, senderId, authorId, parentAuthorId, linkKey, expires;
            public long updated;
        }
    }
}
