/*
 * Scans for Bluetooth LE advertisements on a background looper thread, keeps the ones BMDevice
 * recognises, and records them with a position before refreshing chart data. startScanning sets
 * the scanning flag, takes a timed wake lock and starts a thread running scanRunnable, which
 * resets the device lists, starts the scan through scanLeDevice and arms the timeout before
 * looping. Results from either scan callback go to addDevice, which skips repeated addresses and
 * fills bmDevices. When the timeout fires, stopScanning stops the scan and quits the looper, waits
 * for a newer position, records each collected device and refreshes the database. It then releases
 * the wake lock and clears the scanning and stopping flags, which together guard against
 * overlapping starts and stops.
 */
package com.torrenia.mobility.levmobility;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.torrenia.mobility.blue_maestro.devices.BMDevice;
import com.torrenia.mobility.blue_maestro.devices.BMDeviceMap;
import com.torrenia.mobility.blue_maestro.devices.ScanRecords;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import util.ScanTimer;

/**
 * This class is a Bluetooth Scanner
 */
public class BluetoothScanner {

    public final Lev_ThisApplication app;
    public final core.AppPreferences helper;

    /**
     * Receives the recorded devices; it falls back to app.database in scanRunnable, addDevice and
     * refreshDatabase when still null.
     */
    public ActionStore store = null;

    /** This is the class refreshing the DB */
    public ChartDataLoader dbRefresher = null;

    /**
     * Devices seen in the current scan; addDevice uses it only to spot repeated addresses.
     */
    public List<BluetoothDevice> devices;
    /**
     * BMDevice objects gathered in the current scan; stopScanning records them once the scan ends.
     */
    public List<BMDevice> bmDevices;

    public BluetoothAdapter adapter = null;

    /** This timer stops the scanning after a time out */
    public ScanTimer scanTimeout = null;

    /** This variable holds the timer interval */
    public int scanTimeoutMillis = 45 * 1000;

    /** This variable is true if the BT scan is active */
    public boolean scanning = false;

    /** This variable is true if the BT scan is being shut down */
    public boolean stopping = false;

    /**
     * Fills in the default shared preferences if the application has none yet, then probes the
     * adapter; any exception is logged, so construction still completes.
     */
    public BluetoothScanner(Lev_ThisApplication application)
    {
        String tag = "Lev_Bluetooth" + " NEW: ";

        app = application;
        helper = app.preferences;

        try
        {
            if (app.sharedPreferences == null)
                app.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(app);

            initAdapter();
        }
        catch (Exception e)
        {
            app.logError(tag, e, null);
        }
    }

    // Stops the scan when the timeout fires
    public final Runnable timeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (scanTimeout != null)
                scanTimeout.stop();

            // Clearing the field here means stopScanning finds no timer left to stop.
            scanTimeout = null;

            stopScanning(false);
        }
    };

    /**
     * Looper of the scan thread; stopScanning quits it to end that thread.
     */
    public Looper looper;

    public BluetoothLeScanner leScanner = null;

    public final Runnable scanRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            String tag = "Lev_Bluetooth" + ".BluetoothScannerThreadRunnable.run: ";

            try
            {
                // Preparing a looper here makes the Handler created in restartTimeout post
                // timeoutTask back to this thread, and Looper.loop below keeps the thread alive
                // until stopScanning quits it.
                Looper.prepare();
                looper = Looper.myLooper();

                // Overrides the 45 s field default, so every scan started through this runnable
                // times out after 12 s.
                scanTimeoutMillis = 12 * 1000;

                if (store == null)
                    store = app.database;

                // Fresh lists per scan, so repeats are judged and devices recorded only within one
                // scan.
                devices = new ArrayList<>();
                bmDevices = new ArrayList<>();

                scanLeDevice(true);

                restartTimeout();

                Looper.loop();
            }
            catch (Exception e)
            {
                app.logError(tag, e, null);
            }
        }
    };

    @SuppressLint("NewApi")
    public final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
    {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord)
        {
            // Results from adapter.startLeScan, used before API 21, arrive here.
            addDevice(BluetoothScanner.this, device, rssi, scanRecord);
        }
    };

    @SuppressLint("NewApi")
    public final ScanCallback scanCallback = new ScanCallback()
    {

        @Override
        public void onBatchScanResults(List<android.bluetooth.le.ScanResult> listArg)
        {
            // unused
            super.onBatchScanResults(listArg);
        }

        @Override
        public void onScanResult(int callbackType,
                                 android.bluetooth.le.ScanResult result)
        {
            super.onScanResult(callbackType, result);

            String tag = String.format(app.locale, "%s.mScanCallback.onScanResult: ", "Lev_Bluetooth");

            // Only API 21+ registers this callback, through leScanner.startScan; any exception
            // while reading the result is logged and that result is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    BluetoothDevice device = result.getDevice();
                    int rssi = result.getRssi();
                    byte[] scanRecord = result.getScanRecord().getBytes();
                    addDevice(BluetoothScanner.this, device, rssi, scanRecord);
                }
                catch (Exception e)
                {
                    app.logError(tag, e, null);
                }

            }
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            super.onScanFailed(errorCode);
        }

    };

    /**
     * Passing true for fastArg skips the wait for a newer position.
     */
    public void stopScanning(boolean fastArg)
    {
        String tag = "Lev_Bluetooth" + ".BluetoothScannerStop: ";

        try
        {
            // De-bounce logic
            if (stopping)
                return;

            // Set before the slow work below, so a second call, for example the timeout racing a
            // manual stop, returns at once until this call finishes.
            stopping = true;

            scanLeDevice(false);

            if (scanTimeout != null)
                scanTimeout.stop();

            scanTimeout = null;

            if (looper != null)
            {
                // Ends Looper.loop in scanRunnable once the current message is done, letting the
                // scan thread exit.
                looper.quit();
            }

            // If there is no tracker position, it stays null and the devices are recorded with a
            // null position.
            Utils.Tracking.Positions.Position position = null;
            if ((app.positionTracker != null) && (app.positionTracker.lastPosition != null))
            {
                position = app.positionTracker.lastPosition;
                // Runs at most 17 times, as ix goes from 17 down to 1. Each pass takes
                // app.latestPosition if it is newer than the tracker's last position. Otherwise it
                // sleeps 1990 ms while monitorService.pendingUpdate is set and fastArg is false,
                // so the wait tops out near 17 × 1990 = 33830 ms.
                for (int ix = 18; --ix > 0; )
                {
                    Utils.Tracking.Positions.Position d = app.latestPosition;
                    if ((d != null) && (d.time > app.positionTracker.lastPosition.time))
                    {
                        position = app.latestPosition;
                        break;
                    }
                    
                    if (app.monitorService.pendingUpdate != null && !fastArg)
                        helper.sleep(1990);
                    else
                        break;
                }
            }

            // Each device collected in this scan is recorded once, with the chosen position or
            // null.
            for (BMDevice bmDevice : bmDevices)
                store.sensors.record(bmDevice, position);

            refreshDatabase();
        }
        catch (Exception e)
        {
            app.logError(tag, e, null);
        }

        // This sits outside the try so that the wake lock from startScanning is released and the
        // flags are reset even when the stop work threw.
        if (app.monitorService.wakeLock != null)
        {
            app.monitorService.wakeLock.release();
        }
        app.monitorService.wakeLock = null;

        // Clearing both flags lets startScanning begin a new scan.
        stopping = false;
        scanning = false;
    }

    /**
     * Refreshes the database through the database refresher; returns true on success
     */
    public boolean refreshDatabase()
    {
        String tag = "Lev_Bluetooth" + ".Bluetooth_DB_Refresh ";

        try
        {

            // The loader is created once and kept across calls.
            if (dbRefresher == null)
                dbRefresher = new ChartDataLoader(app.database, app);

            if (store == null)
                store = app.database;

            // A non-negative result from refresh counts as success; a negative result or an
            // exception gives false.
            if (dbRefresher.refresh(store) >= 0)
                return true;
        }
        catch (Exception e)
        {
            app.logError(tag, e, null);
        }
        finally
        {
            // Runs on every path, so the loader is closed after each refresh, whether it succeeded
            // or threw.
            if (dbRefresher != null)
                dbRefresher.close(tag);
        }

        return false;
    }

    /**
     * Looks up the Bluetooth adapter and, on API 21+, its LE scanner; returns true when scanning is possible
     */
    public boolean initAdapter()
    {
        String tag = "Lev_Bluetooth" + ".getActiveBluetooth: ";

        try
        {
            // Below API 18 nothing is set up and the method falls through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                // Use this check to determine whether BLE is supported on the device.
                if (!app.getApplicationContext().getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                    return false;

                final BluetoothManager bluetoothManager =
                        (BluetoothManager) app.getApplicationContext()
                                .getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null)
                    adapter = bluetoothManager.getAdapter();
                else
                    return false;

                if (adapter != null)
                {
                    // On API 21+ a scan needs the LE scanner, so its absence makes the result
                    // false; on API 18 to 20 an adapter alone is enough.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        leScanner = adapter.getBluetoothLeScanner();
                        return (leScanner != null);
                    }
                }
                else
                    return false;

                return true;
            }
        }
        catch (Exception e)
        {
            app.logError(tag, e, null);
        }

        return false;
    }

    /**
     * Static helper shared by both scan callbacks; it works on the given scanner's lists.
     */
    public static void addDevice(BluetoothScanner scanner, BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        String tag = String.format(scanner.app.locale, "%s.addDeviceObject: ", "Lev_Bluetooth");

        boolean deviceFound = false;

        // Matches by address against devices seen earlier in this scan; a repeat still refreshes
        // the BMDevice below but adds no new data.
        for (BluetoothDevice listDev : scanner.devices)
        {
            if (listDev.getAddress().equals(device.getAddress()))
            {
                deviceFound = true;
                break;
            }
        }
        ScanRecords.Advertisement advertisement = null;

        try
        {
            advertisement = new ScanRecords.Advertisement(scanRecord);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        try
        {
            // Advertisements whose manufacturer data BMDevice does not recognise stop here.
            if (!BMDevice.isBMDevice(advertisement.manufacturerData))
                return;
        }
        catch (Exception e)
        {
            scanner.app.logError(tag, e, null);
        }

        try
        {
            String name = advertisement.deviceName;
            // When the advertised name is "Unknown", the system device name is used instead, read
            // once more after a 1 s pause if it is still null.
            if (name.equals("Unknown"))
            {
                name = device.getName();
                if (name == null)
                {
                    scanner.helper.sleep(1000);
                    name = device.getName();
                }
            }

            // The fourth manufacturer-data byte picks the device version handed to the map.
            byte version = advertisement.manufacturerData[3];

            // The Tempo Disc T is always treated as version 1
            if ("Tempo Disc T".equals(device.getName()))
                version = (byte) 1;

            BMDeviceMap devices = BMDeviceMap.INSTANCE;
            BMDevice bmDevice = devices.getBMDevice(device.getAddress());

            // A new BMDevice replaces the mapped one when the address is new or its version
            // changed; otherwise the existing one is updated in place.
            if ((bmDevice == null) || (version != bmDevice.getVersion()))
            {
                bmDevice = devices.createBMDevice(version, device);
            }
            else
            {
                bmDevice.updateWithInfo(device);
            }

            // Makes sure the address has a writable database before any data for it is stored.
            if (devices.getBMDatabase(device.getAddress()) == null)
                devices.createWritableBMDatabase(scanner.app.getApplicationContext(), bmDevice);

            if (!deviceFound)
            {
                scanner.devices.add(device);

                try
                {
                    bmDevice.updateWithData(scanner.helper.currentTime(), rssi, name, advertisement.manufacturerData, advertisement.payload);
                    if (scanner.store == null)
                        scanner.store = scanner.app.database;

                    scanner.bmDevices.add(bmDevice);

                }
                catch (ArrayIndexOutOfBoundsException eArg)
                {
                    // The device is removed from the list, so a later advertisement from the same
                    // address is not taken as a repeat and is tried again.
                    String format = "Device: %s (%s) Invalid BlueMaestro device";
                    String s = String.format(scanner.app.locale, format, device.getAddress(), device.getName());
                    scanner.devices.remove(device);
                    scanner.app.logError(tag + s, eArg, null);
                }
            }
        }
        catch (Exception e)
        {
            scanner.app.logError(tag, e, null);
        }
    }

    /**
     * Activate or deactivate the Bluetooth adapter's LE scan
     * @param enable Boolean to activate or deactivate scan
     */
    @SuppressLint("MissingPermission")
    public final void scanLeDevice(final boolean enable)
    {
        String tag = "Lev_Bluetooth" + ".scanLeDevice: ";

        try {
            // Re-reads the adapter and LE scanner on every call; when scanning is not possible,
            // nothing is started or stopped.
            if (!initAdapter()) return;

            if (enable)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    try
                    {
                        List<ScanFilter> filters;
                        filters = new ArrayList<>();

                        ScanFilter.Builder builder = new ScanFilter.Builder();
                        // Limits the hardware scan to advertisements carrying manufacturer data
                        // under this id; the empty array requires no particular data bytes.
                        builder.setManufacturerData(0x133, new byte[0]);

                        ScanFilter baseFilter;
                        baseFilter = builder.build();
                        filters.add(baseFilter);

                        ScanSettings.Builder settingsScan;

                        // On API 23+ every matching advertisement is reported, and aggressive
                        // matching with a single advertisement lets a device count as matched
                        // sooner.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            settingsScan =
                                    new ScanSettings.Builder()
                                            .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                                            .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT);
                        }
                        else
                        {
                            settingsScan = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED);
                        }
                        // A report delay of 0 sends results one at a time to onScanResult rather
                        // than in batches.
                        ScanSettings scanSettings = settingsScan.setReportDelay(0).build();
                        if (leScanner == null)
                            leScanner = adapter.getBluetoothLeScanner();

                        if (leScanner != null)
                        {
                            leScanner.startScan(filters, scanSettings, scanCallback);
                        }
                    }
                    catch(Exception e)
                    {
                        app.logError(tag, e, null);
                    }
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    //noinspection deprecation
                    adapter.startLeScan(leScanCallback);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                leScanner.stopScan(scanCallback);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                //noinspection deprecation
                adapter.stopLeScan(leScanCallback);
        }
        catch (Exception e)
        {
            app.logError(tag, e, null);
        }
    }

    /**
     * Start a Bluetooth LE scan for devices and sensors
     */
    public void startScanning()
    {
        String tag = "Lev_Bluetooth" + ".BluetoothScannerStart: ";

        // Skip it if we're already scanning, otherwise mark the start
        if (scanning) return;

        // stopping is cleared as well, so the stop that ends this scan is not ignored.
        stopping = false;
        scanning = true;

        String wlName = String.format("%s:BluetoothScannerWakeLock", app.getPackageName());

        // Acquire a partial wakelock for the duration of the scan
        app.monitorService.wakeLock = app.powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,      // No screen, keyboard, or home button lights
                wlName);
        // The 55 s limit frees the lock even if stopScanning never runs. It covers the 12 s scan
        // plus the longest position wait of 33.83 s, leaving about 9 s for recording and refresh.
        app.monitorService.wakeLock.acquire(55 * 1000);

        long timeLaunched = SystemClock.uptimeMillis();

        /*
         * Setup the actual scan routing into it's own background thread,
         * then start that thread
         */
        Thread thread = new Thread(scanRunnable);
        // The scan needs its own thread because scanRunnable blocks in Looper.loop until
        // stopScanning quits it.
        thread.start();
    }

    /**
     * Launch a new timer that will be responsible for stopping the BLE scan. The timer runs
     * <code>{@link BluetoothScanner#stopScanning }</code> as its task after <code>{@link #scanTimeoutMillis}</code>.
     */
    public void restartTimeout()
    {
        String tag = "Lev_Bluetooth" + ".Restart_tmrBluetoothScannerTimeout: ";

        if (scanTimeout != null)
            scanTimeout.stop();

        scanTimeout = null;

        // new Handler() binds to the calling thread's looper, so this must run on a thread with a
        // prepared looper, as scanRunnable has; timeoutTask then fires on that thread.
        scanTimeout = new ScanTimer(new Handler(), timeoutTask, scanTimeoutMillis);

        scanTimeout.start();
    }
}
