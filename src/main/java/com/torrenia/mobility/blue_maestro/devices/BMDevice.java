package com.torrenia.mobility.blue_maestro.devices;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.PageFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Blue Maestro sensor as its Bluetooth LE advertisement shows it. The manufacturer data is
 * taken as ScanRecords.Advertisement keeps it, from the 0xFF type byte on: [0] 0xFF, [1..2] the
 * company id 0x0133 (0x33 0x01), [3] the version, [4] the battery level in %, [5..6] the logging
 * interval in s, [7..8] the number of stored logs, then three values in tenths, big-endian and
 * signed, from [9]: temperature, humidity and a third one that the version defines. This class
 * reads the part every version shares; BMTemp13, BMTempHumi23 and BMPebble27 read the values.
 * toJSON and fromJSON carry a reading to the stores and the server ("ver", "curT" ...).
 */
public class BMDevice {

    public boolean IsValid_BMDevice = false;
    /** When the reading was taken (the scan time), UTC milliseconds. */
    public long TimestampUTC_ms = 0L;

    protected String address;
    protected String name;
    protected int version;
    protected int rssi;
    protected int battery;
    protected int loggingInterval;
    protected int logCount;

    /**
     * True for manufacturer data (from its 0xFF type byte) of company 0x0133, Blue Maestro, that
     * holds the version byte.
     */
    public static boolean isBMDevice(byte[] manufacturerData) {
        return manufacturerData != null && manufacturerData.length >= 4
                && (manufacturerData[0] & 0xFF) == 0xFF
                && manufacturerData[1] == 0x33 && manufacturerData[2] == 0x01;
    }

    /** The signed big-endian 16-bit value at data[i], in tenths, as a double. */
    protected static double tenths(byte[] data, int i) {
        return ((short) (((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF))) / 10.0;
    }

    protected static int unsigned16(byte[] data, int i) {
        return ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
    }

    public int getVersion() { return version; }

    public String getAddress() { return address; }

    public String getName() { return name; }

    public int getRSSI() { return rssi; }

    /** The whole MAC address as a number: the key of the sensor in the group stores. */
    public long getFullSensorID() {
        if (address == null) return 0L;
        return Long.parseLong(address.replace(":", ""), 16);
    }

    /** The device part of the address (its last three bytes), as the sensor shows it. */
    public long getSensorID() {
        return getFullSensorID() & 0xFFFFFFL;
    }

    public void updateWithInfo(BluetoothDevice device) {
        address = device.getAddress();
    }

    /**
     * Reads a new advertisement; the version stays the one the device was created with. The data
     * is indexed without checks, so data too short for the version throws
     * ArrayIndexOutOfBoundsException and leaves the device invalid.
     */
    public void updateWithData(long now, int rssi, String name, byte[] manufacturerData, byte[] payload) {
        IsValid_BMDevice = false;
        this.rssi = rssi;
        if (name != null) this.name = name;
        battery = manufacturerData[4] & 0xFF;
        loggingInterval = unsigned16(manufacturerData, 5);
        logCount = unsigned16(manufacturerData, 7);
        readValues(manufacturerData);
        TimestampUTC_ms = now;
        IsValid_BMDevice = true;
        SQLiteDatabase db = BMDeviceMap.INSTANCE.getBMDatabase(address);
        if (db != null) {
            ContentValues row = new ContentValues();
            row.put("Scan_ms", now);
            row.put("RSSI", rssi);
            row.put("jsonData", toJSON());
            db.insert(BMDeviceMap.READINGS, null, row);
        }
    }

    /** The values of the version, from [9] on; a plain device has none. */
    protected void readValues(byte[] data) {
    }

    /** The reading as JSON, numbers written as strings. */
    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("addr", address);
            json.put("name", name);
            json.put("ver", String.valueOf(version));
            json.put("rssi", String.valueOf(rssi));
            json.put("batt", String.valueOf(battery));
            json.put("logInt", String.valueOf(loggingInterval));
            json.put("logCnt", String.valueOf(logCount));
            json.put("ts", String.valueOf(TimestampUTC_ms));
            putValues(json);
        } catch (JSONException e) {
            // put fails only for non-finite numbers, which are never written
        }
        return json.toString();
    }

    protected void putValues(JSONObject json) throws JSONException {
    }

    protected static String format(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /** Restores a reading written by toJSON; text that does not parse leaves the device invalid. */
    public void fromJSON(String text) {
        IsValid_BMDevice = false;
        if (text == null) return;
        try {
            String trimmed = text.trim();
            JSONObject json = new JSONObject(trimmed.startsWith("{") ? trimmed : "{" + trimmed + "}");
            address = json.optString("addr", address);
            name = json.optString("name", name);
            version = Integer.parseInt(json.getString("ver"));
            rssi = json.optInt("rssi", rssi);
            battery = json.optInt("batt", battery);
            loggingInterval = json.optInt("logInt", loggingInterval);
            logCount = json.optInt("logCnt", logCount);
            TimestampUTC_ms = json.optLong("ts", TimestampUTC_ms);
            IsValid_BMDevice = getValues(json);
        } catch (JSONException | NumberFormatException e) {
            IsValid_BMDevice = false;
        }
    }

    /** Reads the values of the version; false when one is missing. */
    protected boolean getValues(JSONObject json) throws JSONException {
        return true;
    }

    /** The scan time, or the reading's own time when there is none; timeOnly leaves out the date. */
    public void set_tvScanTimestamp(TextView view, Long scanTime, boolean timeOnly) {
        long time = scanTime != null ? scanTime : TimestampUTC_ms;
        view.setText(time <= 0 ? "" : new SimpleDateFormat(timeOnly ? "HH:mm:ss" : "yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()).format(new Date(time)));
        view.setVisibility(View.VISIBLE);
    }

    public void set_tvName_tvAddr(TextView nameView, TextView addressView) {
        nameView.setText(name);
        nameView.setVisibility(View.VISIBLE);
        addressView.setText(address);
        addressView.setVisibility(View.VISIBLE);
    }

    public void set_tvBatt(TextView view) {
        view.setText(String.format(Locale.getDefault(), "%d%%", battery));
        view.setVisibility(View.VISIBLE);
    }

    /** The readings in one line, as the device list shows them. */
    public String describeValues() {
        return String.format(Locale.getDefault(), "%d%%", battery);
    }

    /**
     * Fills a list_item_sensor row: the usage line gets the name, address, version, signal and
     * readings; the JSON line gets the reading as JSON.
     */
    public void updateDeviceListItem(PageFragment page, ViewGroup itemView) {
        TextView usage = itemView.findViewById(R.id.tvDeviceUsage);
        usage.setText(String.format(Locale.getDefault(), "%s %s V%d %d dBm\n%s",
                name == null ? "" : name, address, version, rssi, describeValues()));
        usage.setVisibility(View.VISIBLE);
        TextView json = itemView.findViewById(R.id.tvJSON);
        json.setText(toJSON());
    }
}
