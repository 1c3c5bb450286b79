package com.torrenia.mobility.levmobility;

import android.content.ContentValues;
import android.database.Cursor;

import com.torrenia.mobility.blue_maestro.devices.BMDevice;

import java.util.ArrayList;
import java.util.Date;

/**
 * The app's local data, as the application keeps it (app.database): the stores of {@link TaskData}
 * plus the task requests, places, goto/journey rows, group rows, outbound items waiting for upload
 * and sensor scans, all in the one SQLite file.
 */
public class ActionStore extends TaskData {
    public final RequestStore requestStore;
    /** The request store, under the name the template listener uses. */
    public final RequestStore requestBuilder;
    public final PlaceTable placeTable;
    public final GotoPlaceTable gotoPlaceTable;
    public final RunTask groupTable;
    public final ItemRecords itemRecords;
    public final Sensors sensors;

    public ActionStore(Lev_ThisApplication app) {
        super(app);
        requestStore = new RequestStore(this);
        requestBuilder = requestStore;
        placeTable = new PlaceTable(this);
        gotoPlaceTable = new GotoPlaceTable(this);
        groupTable = new RunTask(this);
        itemRecords = new ItemRecords(this);
        sensors = new Sensors(this);
    }

    /** The outbound items not yet sent (syncState 0), or all of them; null when there are none. */
    public ArrayList<ItemRecords.ItemRecord> getPendingItems(String tag, boolean unsentOnly) {
        ArrayList<ItemRecords.ItemRecord> items = new ArrayList<>();
        Cursor c = itemRecords.query(unsentOnly ? "SyncState=0" : null, "Created_ms ASC", null);
        try {
            while (c.moveToNext()) items.add(itemRecords.fromCursor(c));
        } catch (Exception e) {
            logError(tag, e, null);
        } finally {
            c.close();
        }
        return items.isEmpty() ? null : items;
    }

    public void logError(String tag, Exception e, Object detail) {
        app.logError(tag + (detail == null ? "" : " " + detail), e);
    }

    /**
     * The task requests (templates and scheduled tasks) of the groups. recordId is the local row,
     * id the server's id (null until the server has saved the request).
     */
    public static class RequestStore extends Table<RequestStore.PendingRequest> {
        public RequestStore(TaskData owner) {
            super(owner, "TaskRequests", PendingRequest.class, new String[][]{
                    col("_id", INT, "recordId"),
                    col("ID", INT, "id"),
                    col("RegGroupID", INT, "groupId"),
                    col("TaskPreset", INT, "presetNumber"),
                    col("NextScheduled_ms", INT, "nextTime", "nextRunMs"),
                    col("CreateTimestamp_ms", INT, "createdMs", "startTime"),
                    col("Modified_ms", INT, "endTime"),
                    col("Name", TEXT, "name", "title"),
                    col("Subject", TEXT, "subject"),
                    col("Details", TEXT, "details", "text"),
                    col("Notes", TEXT, "notes"),
                    col("IconName", TEXT, "iconName"),
                    col("Emoji", TEXT, "emoji"),
                    col("PresetID", INT, "presetId"),
                    col("Category", TEXT, "category"),
                    col("Priority", INT, "priority"),
                    col("Color", INT, "color"),
                    col("Contact", TEXT, "contact"),
                    col("Location", TEXT, "location"),
                    col("Radius", REAL, "radius"),
                    col("FormSpec", TEXT, "formSpec"),
                    col("Attachments", TEXT, "attachments"),
                    col("Extras", TEXT, "extras"),
                    col("ScheduleRule", TEXT, "scheduleRule"),
                    col("ScheduleParams", TEXT, "scheduleParams"),
                    col("Deadline_ms", INT, "deadlineMs"),
                    col("Active", INT, "active"),
                    col("LastError", TEXT, "lastError"),
                    col("Flags", INT, "flags"),
                    col("LabelStart", TEXT, "labelStart", "startLabel"),
                    col("LabelCancel", TEXT, "labelCancel", "cancelLabel"),
                    col("LabelNearPlace", TEXT, "labelNearPlace"),
                    col("LabelProgress1", TEXT, "labelProgress1", "progress1Label"),
                    col("LabelProgress2", TEXT, "labelProgress2", "progress2Label"),
                    col("LabelProgress3", TEXT, "labelProgress3", "progress3Label"),
                    col("LabelComplete", TEXT, "labelComplete", "completeLabel", "confirmLabel"),
                    col("LabelEstComplete", TEXT, "labelEstComplete", "estCompleteLabel"),
                    col("LabelPhoto", TEXT, "labelPhoto", "photoLabel"),
                    col("LabelSignature", TEXT, "labelSignature"),
                    col("LabelString", TEXT, "labelString", "stringLabel"),
                    col("LabelDouble", TEXT, "labelDouble", "doubleLabel"),
                    col("LabelLong", TEXT, "labelLong", "longLabel"),
                    col("LabelNotes", TEXT, "notesLabel"),
                    col("LabelValue", TEXT, "valueLabel"),
                    col("PromptText", TEXT, "promptText"),
                    col("AckTime_ms", INT, "ackTime"),
                    col("ConfirmedAt_ms", INT, "confirmedAt"),
                    col("StatusTime_ms", INT, "statusTime"),
                    col("OtherStatusTime_ms", INT, "otherStatusTime"),
                    col("CompleteTime_ms", INT, "completeTime"),
                    col("CancelTime_ms", INT, "cancelTime"),
                    col("EndedTime_ms", INT, "endedTime"),
                    col("LastAction_ms", INT, "lastActionMs"),
                    col("LastPhoto_ms", INT, "lastPhotoMs"),
                    col("LastString_ms", INT, "lastStringMs"),
                    col("LastLong_ms", INT, "lastLongMs"),
                    col("LastDouble_ms", INT, "lastDoubleMs"),
                    col("LastEstComplete_ms", INT, "lastEstCompleteMs"),
                    col("ActorID", INT, "actorId"),
                    col("ActorName", TEXT, "actorName"),
                    col("ObjectID", INT, "objectId"),
                    col("ObjectName", TEXT, "objectName"),
                    col("ImageString", TEXT, "imageString"),
                    col("PaintString", TEXT, "paintString"),
                    col("TMM_ID", INT, "tmm_id"),
                    col("UserID", INT, "userId"),
                    col("FirstName", TEXT, "firstName"),
                    col("Label", TEXT, "label"),
                    col("ImageID", TEXT, "imageId"),
                    col("IconCode", TEXT, "iconCode"),
                    col("Default_UserID", INT, "default_userId"),
                    col("Default_FirstName", TEXT, "default_firstName"),
                    col("Default_Label", TEXT, "default_label"),
                    col("Default_ImageID", TEXT, "default_imageId"),
                    col("Default_IconCode", TEXT, "default_iconCode"),
            });
            serverKey = new String[]{"ID"};
        }

        /** One request. The label fields of both spellings share a column each. */
        public static class PendingRequest extends Row {
            public Long recordId, id, groupId, presetNumber, nextTime, nextRunMs, createdMs;
            public Date startTime, endTime;
            public String name, title, subject, details, text, notes, iconName, emoji;
            public Long presetId, priority, color;
            public String category, contact, location, formSpec, attachments, extras, scheduleRule, scheduleParams;
            public Double radius;
            public Long deadlineMs, active;
            public String lastError;
            public long flags;
            public String labelStart, startLabel, labelCancel, cancelLabel, labelNearPlace, labelProgress1, progress1Label,
                    labelProgress2, progress2Label, labelProgress3, progress3Label, labelComplete, completeLabel,
                    labelEstComplete, estCompleteLabel, labelPhoto, photoLabel, labelSignature, labelString, stringLabel,
                    labelDouble, doubleLabel, labelLong, longLabel, confirmLabel, notesLabel, valueLabel, promptText;
            public Long ackTime, confirmedAt, statusTime, otherStatusTime, completeTime, cancelTime, endedTime;
            public Long lastActionMs, lastPhotoMs, lastStringMs, lastLongMs, lastDoubleMs, lastEstCompleteMs;
            public Long actorId, objectId;
            public String actorName, objectName, imageString, paintString;
            public Long tmm_id, userId, default_userId;
            public String firstName, label, imageId, iconCode, default_firstName, default_label, default_imageId, default_iconCode;

            public PendingRequest copy() {
                return copyRow();
            }

            /** Takes the next run time of the schedule from base (usually the request itself). */
            public void recalculate(PendingRequest base) {
                nextTime = base.nextRunMs != null ? base.nextRunMs : base.nextTime;
                nextRunMs = nextTime;
            }

            /**
             * 0 off, 1 not scheduled, 2 scheduled, 3 due, 4 ended (ended at or after the next
             * scheduled time).
             */
            public int getState() {
                if (isOff()) return 0;
                if (endedTime != null && (nextTime == null || endedTime >= nextTime)) return 4;
                if (nextTime == null) return 1;
                return nextTime <= System.currentTimeMillis() ? 3 : 2;
            }

            public int getStatus() {
                return getState();
            }

            public int stage() {
                return getState();
            }

            /** The state for this user: -1 when the request is assigned to another user. */
            public int getContextFor(Long forUserId) {
                if (forUserId != null && userId != null && !userId.equals(forUserId)) return -1;
                return getState();
            }

            /** The state of the request for this member's actions (3 due, 4 ended). */
            public int daysBetween(Long memberId) {
                return getState();
            }

            public boolean isOff() {
                return active != null && active == 0;
            }

            public boolean isDisabled() {
                return isOff();
            }

            /** The label to show; an unset label shows as empty text. */
            public String localize(String label) {
                return label == null ? "" : label;
            }

            /** The request's text as shown in the task row. */
            public String formatText(String text) {
                return text == null ? "" : text;
            }

            public String statusText() {
                return new String[]{"off", "not scheduled", "scheduled", "due", "ended"}[getState()];
            }
        }

        @Override
        protected void beforeWrite(PendingRequest r) {
            if (r.createdMs == null && r.startTime == null) r.createdMs = System.currentTimeMillis();
            r.endTime = new Date();
        }

        /** The request with this server id, or null. */
        public PendingRequest findTask(int id) {
            return find("ID=?", null, id);
        }

        /** A new request of the page's group; it is stored by update. */
        public PendingRequest createTask(LevActivity_Main.PageState pageState, String name, String iconName, long presetNumber) {
            PendingRequest r = new PendingRequest();
            r.active = 1L;
            r.createdMs = System.currentTimeMillis();
            r.name = name;
            updateTask(r, pageState, iconName, presetNumber);
            return r;
        }

        /** createTask with the picked template's label, icon name and code. */
        public PendingRequest createRequest(LevActivity_Main.PageState pageState, String label, String iconName, int code) {
            return createTask(pageState, label, iconName, code);
        }

        /** Moves the request to the page's group, with this icon and preset. */
        public void updateTask(PendingRequest r, LevActivity_Main.PageState pageState, String iconName, long presetNumber) {
            if (pageState != null && pageState.groupId != null)
                r.groupId = pageState.groupId;
            r.iconName = iconName;
            r.presetNumber = presetNumber;
        }
    }

    /** The places of the groups. id, placeId and type are the place's id. */
    public static class PlaceTable extends Table<PlaceTable.PlaceEntry> {
        /** When the places last changed (ms); places are reloaded when it is newer. */
        public Long lastModified = System.currentTimeMillis();

        public PlaceTable(TaskData owner) {
            super(owner, "Places", PlaceEntry.class, new String[][]{
                    col("PlaceID", INT, "id", "placeId", "type"),
                    col("RegGroupID", INT, "groupId"),
                    col("PlaceDisabled", INT, "disabled"),
                    col("PlaceLabel", TEXT, "label", "name", "placeName"),
                    col("PlaceKey", TEXT, "key", "placeKey"),
                    col("PlaceRef", TEXT, "ref", "reference"),
                    col("Address", TEXT, "address"),
                    col("IconName", TEXT, "iconName", "icon", "placeIcon", "r"),
                    col("ColourIndex", INT, "colourIndex", "colorIndex"),
                    col("Latitude", REAL, "latitude"),
                    col("Longitude", REAL, "longitude"),
                    col("ContactName", TEXT, "contactName"),
                    col("ContactPhone", TEXT, "contactPhone"),
            });
        }

        public static class PlaceEntry extends Row {
            public Long id, type, groupId;
            public long placeId, disabled;
            public String label, name, placeName, key, placeKey, ref, reference, address;
            public String iconName, icon, placeIcon, r;
            public Long colourIndex, colorIndex;
            public double latitude, longitude;
            public String contactName, contactPhone;
            /** Row positions written by the lists that show the place. */
            public int rowIndex, position;
        }

        public PlaceEntry readRow(Cursor cursor) {
            return fromCursor(cursor);
        }

        @Override
        protected void beforeWrite(PlaceEntry entry) {
            lastModified = System.currentTimeMillis();
        }

        @Override
        public void replace(ContentValues row) {
            super.replace(row);
            lastModified = System.currentTimeMillis();
        }
    }

    /**
     * The goto place / journey of each group: one row per group. The goto dialog, the journey
     * dialog and the journey editor name the same columns differently.
     */
    public static class GotoPlaceTable extends Table<RunTask.GotoPlaceRecord> {
        public GotoPlaceTable(TaskData owner) {
            super(owner, "GotoPlaces", RunTask.GotoPlaceRecord.class, new String[][]{
                    col("RegGroupID", INT, "groupId"),
                    col("RegGroupKey", INT, "groupKey"),
                    col("GotoType", INT, "gotoType", "typeId", "placeId"),
                    col("GotoText", TEXT, "gotoText", "typeName"),
                    col("PlaceName", TEXT, "placeName", "name", "endPoint"),
                    col("PlaceAddress", TEXT, "placeAddress"),
                    col("PlaceRef", TEXT, "placeRef"),
                    col("PlaceKey", TEXT, "placeKey"),
                    col("PlaceContactName", TEXT, "placeContactName"),
                    col("PlaceContactPhone", TEXT, "placeContactPhone"),
                    col("StartPoint", TEXT, "startPoint"),
                    col("FreeText", TEXT, "freeText", "notes"),
                    col("CustomTypeName", TEXT, "customTypeName"),
                    col("Eta_ms", INT, "eta", "etaTime"),
                    col("LateAlert", INT, "lateAlert", "lateAlertEnabled", "etaEnabled"),
                    col("LateAlertSentAt_ms", INT, "lateAlertSentAt"),
                    col("LateMessageFormat", TEXT, "lateMessageFormat"),
                    col("LateMessage", TEXT, "lateMessage", "lateAlertText", "lateArriveNote"),
                    col("LateTime", INT, "lateTime", "lateAlertMinutes", "lateArriveMinutes"),
                    col("LateArriveTime_ms", INT, "lateArriveTime"),
                    col("SmsAlert", INT, "smsAlert", "smsEnabled", "sendSms"),
                    col("SmsName", TEXT, "smsName", "contactName"),
                    col("SmsPhone", TEXT, "smsPhone", "contactPhone"),
                    col("StartSms", INT, "startSms", "startSmsEnabled", "notifyOnStart"),
                    col("StartSmsSentAt_ms", INT, "startSmsSentAt", "startSentAt"),
                    col("StartSmsPlaceFormat", TEXT, "startSmsPlaceFormat", "startTemplateOtherType"),
                    col("StartSmsFormat", TEXT, "startSmsFormat", "startTemplateFirstType"),
                    col("StartSmsText", TEXT, "startSmsText", "startMessage"),
                    col("StartMessageEdited", INT, "startMessageEdited"),
                    col("NearSms", INT, "nearSms", "nearPlaceSmsEnabled"),
                    col("NearSmsSentAt_ms", INT, "nearSmsSentAt"),
                    col("NearSmsFormat", TEXT, "nearSmsFormat"),
                    col("NearSmsText", TEXT, "nearSmsText", "nearPlaceSmsText"),
                    col("NearDistance", INT, "nearDistance", "nearPlaceDistance"),
                    col("EndAlertSentAt_ms", INT, "endAlertSentAt"),
                    col("EndTime_ms", INT, "endTime"),
                    col("EndNote", TEXT, "endNote"),
                    col("EndMinutes", INT, "endMinutes"),
                    col("EndSms", INT, "endSms", "endSmsEnabled", "notifyOnEnd"),
                    col("EndSmsSentAt_ms", INT, "endSmsSentAt", "endSentAt"),
                    col("EndSmsPlaceFormat", TEXT, "endSmsPlaceFormat", "endTemplateOtherType"),
                    col("EndSmsFormat", TEXT, "endSmsFormat", "endTemplateFirstType"),
                    col("EndSmsText", TEXT, "endSmsText", "endMessage"),
                    col("LastSeen_ms", INT, "lastSeen"),
                    // The registration of the member whose goto it is (the server's, pulled).
                    col("SavedBy", INT, "savedBy"),
            });
        }

        public RunTask.GotoPlaceRecord readEntry(Cursor cursor) {
            return fromCursor(cursor);
        }

        /** Writes the group's goto row (from the goto dialog or the journey editor). */
        public Long saveGoto(RunTask.GotoPlaceRecord record) {
            return update(record);
        }

        /**
         * A group's first journey row: no goto, and the goto and journey dialogs' own defaults:
         * the late alert on, SMS off, and when they are on, the start and near-place SMS.
         */
        public void insertDefault(Long regGroupId, Long regGroupKey) {
            RunTask.GotoPlaceRecord r = new RunTask.GotoPlaceRecord();
            r.groupId = regGroupId;
            r.groupKey = regGroupKey;
            r.gotoType = 0L;
            r.lateAlert = r.startSms = r.nearSms = 1L;
            r.smsAlert = r.endSms = 0L;
            r.lateTime = 60L;
            r.nearDistance = 1000L;
            update(r);
        }

        /** The group's goto row, made with the defaults (insertDefault) when the group has none. */
        public RunTask.GotoPlaceRecord findOrInsert(Long groupId, Long groupKey) {
            if (find("RegGroupID=?", null, groupId) == null) insertDefault(groupId, groupKey);
            return find("RegGroupID=?", null, groupId);
        }

        /**
         * A goto row the sync pulled: the server keeps the goto itself (type, texts, ETA), so the
         * group's row takes those and keeps its alert and SMS settings; a new row starts from the
         * defaults.
         */
        @Override
        public void replace(ContentValues row) {
            Long groupId = row.getAsLong("RegGroupID");
            if (find("RegGroupID=?", null, groupId) == null) insertDefault(groupId, row.getAsLong("RegGroupKey"));
            ContentValues values = new ContentValues(row);
            for (String name : row.keySet()) {
                boolean known = false;
                for (String[] column : columns) known |= column[0].equals(name);
                if (!known) values.remove(name);
            }
            db().update(table, values, "RegGroupID=?", new String[]{String.valueOf(groupId)});
        }
    }

    /**
     * The group rows: one per group, with its key, name, colour, icon, expiry, credit and home
     * place. (The name is the one the places section uses.)
     */
    public static class RunTask extends Table<RunTask.GroupEntry> {
        public final String homePlaceColumn = "HomePlaceID";

        public RunTask(TaskData owner) {
            super(owner, "RegGroups", GroupEntry.class, new String[][]{
                    col("RegGroupID", INT, "regGroupId", "id", "groupId"),
                    col("RegGroupKey", INT, "regGroupKey", "key"),
                    col("GroupName", TEXT, "name"),
                    col("ColourTag", TEXT, "colourTag"),
                    col("HomePlaceID", INT, "homePlaceId"),
                    col("Icon", TEXT, "icon"),
                    col("ExpiresAt_ms", INT, "expiresAt"),
                    col("ActiveUntil_ms", INT, "activeUntil"),
                    col("Credit", INT, "credit"),
                    col("CostOptions", TEXT, "costOptions"),
                    col("OwnerUserID", INT, "ownerUserId"),
            });
        }

        public static class GroupEntry extends Row {
            public Long regGroupId, id, groupId, regGroupKey, key, homePlaceId, expiresAt, activeUntil;
            public String name, colourTag, icon;
            /** The tokens bought for the group's paid period and not spent; its paid options (JSON). */
            public Long credit, ownerUserId;
            public String costOptions;
            /** Set when the group's settings changed and its data is to be loaded again. */
            public boolean modified;

            public void setModified(boolean modified) {
                this.modified = modified;
            }

            /** Opens the purchase screen (LevActivityFrag_Iab) for this group. */
            public void startPurchase(LevActivity_Main activity) {
                activity.startActivity(new android.content.Intent(activity, LevActivityFrag_Iab.class)
                        .putExtra("RegGroupID", regGroupId));
            }
        }

        /** The goto place / journey row of a group (see GotoPlaceTable). Flags are 0 or 1. */
        public static class GotoPlaceRecord extends Row {
            public Long groupId, groupKey, gotoType, typeId, placeId;
            public String gotoText, typeName, placeName, name, endPoint, placeAddress, placeRef, placeKey;
            public String placeContactName, placeContactPhone, startPoint, freeText, notes, customTypeName;
            public Long eta, etaTime, lateAlert, lateAlertEnabled, etaEnabled, lateAlertSentAt;
            public String lateMessageFormat, lateMessage, lateAlertText, lateArriveNote;
            public Long lateTime, lateAlertMinutes, lateArriveMinutes, lateArriveTime;
            public Long smsAlert, smsEnabled, sendSms;
            public String smsName, contactName, smsPhone, contactPhone;
            public Long startSms, startSmsEnabled, notifyOnStart, startSmsSentAt, startSentAt, startMessageEdited;
            public String startSmsPlaceFormat, startTemplateOtherType, startSmsFormat, startTemplateFirstType, startSmsText, startMessage;
            public Long nearSms, nearPlaceSmsEnabled, nearSmsSentAt, nearDistance, nearPlaceDistance;
            public String nearSmsFormat, nearSmsText, nearPlaceSmsText;
            public Long endAlertSentAt, endTime, endMinutes;
            public String endNote;
            public Long endSms, endSmsEnabled, notifyOnEnd, endSmsSentAt, endSentAt;
            public String endSmsPlaceFormat, endTemplateOtherType, endSmsFormat, endTemplateFirstType, endSmsText, endMessage;
            public Long lastSeen, savedBy;
        }

        public GroupEntry readEntry(Cursor cursor) {
            return fromCursor(cursor);
        }

        /** The value of a column of the row under the cursor (Long, Double, String or null). */
        public Object getValue(String column, Cursor cursor) {
            int i = cursor.getColumnIndex(column);
            if (i < 0 || cursor.isNull(i)) return null;
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER: return cursor.getLong(i);
                case Cursor.FIELD_TYPE_FLOAT: return cursor.getDouble(i);
                default: return cursor.getString(i);
            }
        }

        public Long saveGroup(GroupEntry group) {
            return update(group);
        }

        /** A group row the sync pulled; the home place is this device's own choice and stays. */
        @Override
        public void replace(ContentValues row) {
            GroupEntry stored = find("RegGroupID=?", null, row.getAsLong("RegGroupID"));
            if (stored != null && stored.homePlaceId != null && row.get("HomePlaceID") == null)
                row.put("HomePlaceID", stored.homePlaceId);
            super.replace(row);
        }

        /** Sets the group's home place, creating its row when there is none. */
        public void setHomePlace(Long groupId, Long placeId) {
            GroupEntry g = find("RegGroupID=?", null, groupId);
            if (g == null) {
                g = new GroupEntry();
                g.regGroupId = groupId;
            }
            g.homePlaceId = placeId;
            update(g);
        }

        /** Sets the colour tag of the group with this key. */
        public int setColour(Long groupKey, String colourTag) {
            ContentValues values = new ContentValues();
            values.put("ColourTag", colourTag);
            return db().update(table, values, "RegGroupKey=?", new String[]{String.valueOf(groupKey)});
        }
    }

    /** Outbound items (messages) waiting for upload; syncState 0 is not sent yet. */
    public static class ItemRecords extends Table<ItemRecords.ItemRecord> {
        public ItemRecords(TaskData owner) {
            super(owner, "PendingItems", ItemRecord.class, new String[][]{
                    col("_id", INT, "id"),
                    col("RegGroupID", INT, "groupId"),
                    col("RegGroupMemberID", INT, "memberId"),
                    col("Kind", TEXT, "kind"),
                    col("Text", TEXT, "text"),
                    col("Json", TEXT, "json"),
                    col("Created_ms", INT, "created"),
                    col("SyncState", INT, "syncState"),
            });
        }

        public static class ItemRecord extends Row {
            public Long id, groupId, memberId, created;
            public String kind, text, json;
            public int syncState;
        }

        @Override
        protected void beforeWrite(ItemRecord item) {
            if (item.created == null) item.created = System.currentTimeMillis();
        }
    }

    /** The Blue Maestro sensor readings scanned by this device, with the position at the time. */
    public static class Sensors extends Table<Sensors.ScanRecord> {
        public Sensors(TaskData owner) {
            super(owner, "SensorScans", ScanRecord.class, new String[][]{
                    col("_id", INT, "id"),
                    col("Scan_ms", INT, "scanMs"),
                    col("Scan_TMM_ID", INT, "receivedMs"),
                    col("BMsensorFullSensorID", INT, "fullSensorId"),
                    col("SensorAddress", TEXT, "sensorAddress"),
                    col("jsonData", TEXT, "jsonData"),
                    col("LocTime_ms", INT, "locTime"),
                    col("IntLocationProvider", INT, "locationProvider"),
                    col("Latitude", REAL, "latitude"),
                    col("Longitude", REAL, "longitude"),
                    col("Accuracy", REAL, "accuracy"),
                    col("Altitude", REAL, "altitude"),
                    col("Bearing", REAL, "bearing"),
                    col("Speed", REAL, "speed"),
            });
        }

        public static class ScanRecord extends Row {
            public Long id, scanMs, receivedMs, fullSensorId, locTime, locationProvider;
            public String sensorAddress, jsonData;
            public Double latitude, longitude, accuracy, altitude, bearing, speed;
        }

        /** Stores one reading of the device, with the position when there is one. */
        public Long record(BMDevice device, Utils.Tracking.Positions.Position position) {
            ScanRecord r = new ScanRecord();
            r.receivedMs = System.currentTimeMillis();
            r.scanMs = device.TimestampUTC_ms != 0 ? device.TimestampUTC_ms : r.receivedMs;
            r.fullSensorId = device.getFullSensorID();
            r.sensorAddress = device.getAddress();
            r.jsonData = device.toJSON();
            if (position != null) {
                r.locTime = position.time;
                r.locationProvider = (long) position.provider;
                r.latitude = position.latitude;
                r.longitude = position.longitude;
                r.accuracy = position.accuracy;
                r.altitude = position.altitude;
                r.bearing = position.bearing;
                r.speed = position.speed;
            }
            return update(r);
        }
    }
}
