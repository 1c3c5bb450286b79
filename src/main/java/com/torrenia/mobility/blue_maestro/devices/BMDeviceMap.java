package com.torrenia.mobility.blue_maestro.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * The Blue Maestro devices seen so far, one per address, and each device's own database of the
 * readings it advertised (bm_<address>.db, table BMReadings). Shared by the sensor section and the
 * background scanner, so every method is synchronized.
 */
public enum BMDeviceMap {
    INSTANCE;

    public static final String READINGS = "BMReadings";

    private final Map<String, BMDevice> devices = new HashMap<>();
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    /** The cached device of the address, or null when none was seen. */
    public synchronized BMDevice getBMDevice(String address) {
        return devices.get(address);
    }

    /** A new device of the class the version names, replacing any cached one of the address. */
    public synchronized BMDevice createBMDevice(byte version, BluetoothDevice device) {
        BMDevice bmDevice;
        switch (version) {
            case 13: bmDevice = new BMTemp13(); break;
            case 23: bmDevice = new BMTempHumi23(); break;
            case 27: bmDevice = new BMPebble27(); break;
            default: bmDevice = new BMDevice(); bmDevice.version = version; break;
        }
        bmDevice.updateWithInfo(device);
        devices.put(device.getAddress(), bmDevice);
        return bmDevice;
    }

    /** The open database of the address, or null until createWritableBMDatabase made it. */
    public synchronized SQLiteDatabase getBMDatabase(String address) {
        return databases.get(address);
    }

    /** Opens (creating when new) the readings database of the device. */
    public synchronized void createWritableBMDatabase(Context context, BMDevice device) {
        String address = device.getAddress();
        if (databases.containsKey(address)) return;
        SQLiteDatabase db = context.openOrCreateDatabase(
                "bm_" + address.replace(":", "") + ".db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + READINGS
                + " (_id INTEGER PRIMARY KEY, Scan_ms INTEGER, RSSI INTEGER, jsonData TEXT)");
        databases.put(address, db);
    }
}
