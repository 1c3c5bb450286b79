/*
 * Handles alarm broadcasts by asking the app's service monitor to run check(false). Every alarm
 * first records its elapsed-realtime and uptime stamps on the app, replacing the previous pair. On
 * Android M and later, every alarm leads to a check. On earlier versions, an alarm that comes
 * within 30 s of the previous one is dropped. Exceptions are logged through the app.
 */
package com.torrenia.mobility.levmobility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import core.AppPreferences;

public class Lev_AlarmReceiver extends BroadcastReceiver {

    public Lev_ThisApplication app;
    public AppPreferences clock;

    public Lev_AlarmReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String TAG = "Lev_AlarmReceiver" + ".onReceive: ";
        try {
            // Both fields are filled from the context on each broadcast, since the receiver is
            // created with none.
            app = (Lev_ThisApplication) context.getApplicationContext();
            clock = app.preferences;
            long rtNow = SystemClock.elapsedRealtime();
            long uptimeNow = SystemClock.uptimeMillis();
            long rtLast = app.lastAlarmRealtimeMs;
            long uptimeLast = app.lastAlarmUptimeMs;
            // The new stamps are stored before any early return, so the next alarm is measured
            // from this one even if this one is skipped; for example, alarms at 100000 and 125000
            // ms give a delta of 25000, and the second one returns.
            app.lastAlarmRealtimeMs = rtNow;
            app.lastAlarmUptimeMs = uptimeNow;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // With no service monitor there is nothing to check, so the alarm is ignored.
                if (app.serviceMonitor == null) {
                    return;
                }
                app.serviceMonitor.check(false);
                return;
            }
            long rtDeltaMs = rtNow - rtLast;
            // before Android M, alarms arriving within 30 s of the previous one are ignored
            if (rtDeltaMs <= 30000) {
                return;
            }
            if (app.serviceMonitor == null) {
                return;
            }
            app.serviceMonitor.check(false);
        }
        catch (Exception e) {
            app.logError(TAG, e, null);
        }

    }
}
