package com.torrenia.mobility.levmobility;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

/**
 * The monitor service: while active it syncs the app every tmm.updateInterval seconds. It registers
 * itself as app.monitorService while it runs; the alarm (app.serviceMonitor) starts it again when
 * it is not running. With Blue Maestro logging on, each update also runs a BluetoothScanner scan,
 * which keeps its wake lock here.
 */
public class LevService_Monitor extends Service {
    public Lev_ThisApplication app;
    /** The wake lock of a Bluetooth scan, held while the scan runs. */
    public PowerManager.WakeLock wakeLock;
    /** The next update, while one is scheduled; null when none is. */
    public Runnable pendingUpdate;
    public boolean active = false;
    /** The scanner of Blue Maestro logging, made at its first scan. */
    public BluetoothScanner sensorScanner;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        app = (Lev_ThisApplication) getApplicationContext();
        app.monitorService = this;
        app.settings.servicesRunning = true;
    }

    /** A start (the alarm's check, or the service dialog) starts the periodic updates. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setActive(true);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Starts or stops the periodic updates. */
    public void setActive(boolean on) {
        active = on;
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
            pendingUpdate = null;
        }
        if (on) {
            schedule();
        }
    }

    private void schedule() {
        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                pendingUpdate = null;
                if (app.syncTask != null) {
                    app.syncTask.sync(false);
                }
                logSensors();
                if (active) {
                    schedule();
                }
            }
        };
        handler.postDelayed(pendingUpdate, Math.max(60L, app.tmm.updateInterval) * 1000L);
    }

    /**
     * With Blue Maestro logging on (it shows in the settings only under sensor and Blue Maestro
     * scanning), each update scans for the sensors, records their readings and uploads them.
     */
    public void logSensors() {
        if (app.tmm.sensorScanning && app.tmm.blueMaestroScanning && app.tmm.blueMaestroLogging) {
            if (sensorScanner == null) {
                sensorScanner = new BluetoothScanner(app);
            }
            sensorScanner.startScanning();
        }
    }

    /** Stops the updates and the service. */
    public void stop() {
        setActive(false);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        setActive(false);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        if (app.monitorService == this) {
            app.monitorService = null;
        }
        app.settings.servicesRunning = false;
        super.onDestroy();
    }
}
