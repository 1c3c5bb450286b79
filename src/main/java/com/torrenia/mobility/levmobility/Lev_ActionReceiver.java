/*
 * Receives broadcasts and dispatches on the intent action. Two app-defined actions (group updated
 * and event log updated) store the ids they carry and trigger a group data refresh. The system
 * actions for screen on and off, user present, power, battery, airplane mode and shutdown update
 * app.deviceState. Some of them also persist a timestamp to shared preferences, and screen-off
 * swaps the screen-on tasks for the screen-off tasks. Only the battery, airplane-mode and shutdown
 * actions end in a logged system event, and any exception is caught and logged through the app.
 */
package com.torrenia.mobility.levmobility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import core.AppLogger;
import core.AppPreferences;

public class Lev_ActionReceiver extends BroadcastReceiver {

    /**
     * Assigned from the receiving context at the start of every onReceive and null before the
     * first broadcast; isScreenInteractive depends on it being set.
     */
    public Lev_ThisApplication app;
    public AppPreferences clock;

    public Lev_ActionReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String TAG = "Lev_ActionReceiver" + ".onReceive: ";
        String msg = "";
        // Stays null unless the action is battery low or okay, airplane mode or shutdown; a
        // non-null value becomes the event code passed to logEvent at the end.
        Integer errLevel = null;
        try {
            // The receiver is built with no state, so the app and its clock are fetched from the
            // context each time.
            app = (Lev_ThisApplication) context.getApplicationContext();
            clock = app.preferences;
            // With no action there is nothing to dispatch; returning here also keeps the equals
            // calls below from running on null.
            if (intent.getAction() == null) {
                return;
            }
            // The action is compared against names held on the app, so the app must be assigned
            // first.
            if (intent.getAction().equals(app.actionGroupUpdated)) {
                // A missing extra reads as 0, which the positive check treats as no group; for
                // example, RegGroupID 42 stores 42 as the updated group and refreshes.
                long groupId = intent.getLongExtra("RegGroupID", 0);
                if (groupId > 0) {
                    app.updatedRegGroupId = groupId;
                    app.refreshGroupData(TAG, false);
                }
                // Returning here skips the event logging at the end of the method.
                return;
            }
            if (intent.getAction().equals(app.actionEventLogUpdated)) {
                long groupId = intent.getLongExtra("RegGroupID", 0);
                long maxEventLogId = intent.getLongExtra("MaxEventLogID", 0);
                // Both ids must be positive; a broadcast carrying only one of them leaves the
                // event store and the group data untouched.
                if (groupId > 0 && maxEventLogId > 0) {
                    app.database.events.setMaxEventLogId(groupId, maxEventLogId);
                    app.refreshGroupData(TAG, false);
                }
                return;
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                msg = String.format("ACTION_SCREEN_OFF: isInteractive() = %s", "" + (isScreenInteractive() ? "TRUE" : "FALSE"));
                app.deviceState.onScreenChange("Screen_OFF");
                app.deviceState.screenOn = false;
                // Timestamps come from the preferences clock rather than the system clock
                // directly.
                app.deviceState.screenOffMs = clock.currentTimeMs();
                // commit() writes synchronously, so the saved time is stored before the screen-off
                // tasks start.
                app.sharedPreferences.edit().putLong("ScreenOff_ms", app.deviceState.screenOffMs).commit();
                // The screen-on tasks stop before the screen-off tasks start; the screen-on branch
                // below only records state and starts nothing.
                app.stopScreenOnTasks();
                app.startScreenOffTasks();
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                msg = String.format("ACTION_SCREEN_ON: isInteractive() = %s", "" + (isScreenInteractive() ? "TRUE" : "FALSE"));
                app.deviceState.onScreenChange("Screen_ON");
                app.deviceState.screenOn = true;
                app.deviceState.screenOnMs = clock.currentTimeMs();
                app.sharedPreferences.edit().putLong("ScreenOn_ms", app.deviceState.screenOnMs).commit();
            }
            else if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                msg = "ACTION_USER_PRESENT:";
                app.deviceState.userPresentMs = clock.currentTimeMs();
                app.sharedPreferences.edit().putLong("UserPresent_ms", app.deviceState.userPresentMs).commit();
            }
            else if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
                // Power changes only flip this flag; they set no errLevel and so log nothing.
                app.deviceState.powerDisconnected = true;
            }
            else if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                app.deviceState.powerDisconnected = false;
            }
            else if (intent.getAction().equals("android.intent.action.BATTERY_LOW")) {
                msg = "ACTION_BATTERY_LOW:";
                errLevel = AppLogger.EVENT_BATTERY_LOW;
            }
            else if (intent.getAction().equals("android.intent.action.BATTERY_OKAY")) {
                msg = "ACTION_BATTERY_OKAY:";
                errLevel = AppLogger.EVENT_BATTERY_OKAY;
            }
            else if (intent.getAction().equals("android.intent.action.AIRPLANE_MODE")) {
                // A true "state" extra means airplane mode is on; a missing extra defaults to
                // false and is treated as off.
                if (intent.getBooleanExtra("state", false))
                {
                    msg = "ACTION_AIRPLANE_MODE_CHANGED: state = TRUE(ON)";
                    errLevel = AppLogger.EVENT_AIRPLANE_MODE_ON;
                    app.deviceState.onAirplaneModeChange("AirplaneMode_ON");
                } else {
                    msg = "ACTION_AIRPLANE_MODE_CHANGED: state = FALSE(OFF)";
                    errLevel = AppLogger.EVENT_AIRPLANE_MODE_OFF;
                    app.deviceState.onAirplaneModeChange("AirplaneMode_OFF");
                }
            }
            else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")) {
                msg = "ACTION_SHUTDOWN:";
                errLevel = AppLogger.EVENT_SHUTDOWN;
            }
            if (errLevel != null) {
                app.logEvent(TAG, msg, AppLogger.CATEGORY_SYSTEM, errLevel);
            }
        }
        catch (Exception e) {
            // The failure is logged rather than rethrown, so it does not escape onReceive.
            app.logError(TAG, e, null);
        }
    }

    /**
     * Suppresses the deprecation warning for isScreenOn, which is used only below API 20.
     */
    @SuppressWarnings("deprecation")
    public boolean isScreenInteractive() {
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // KITKAT_WATCH is API 20; from there on isInteractive is used.
            return powerManager.isInteractive();
        }
        else {
            return powerManager.isScreenOn();
        }
    }

}
