package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The app's background: the broadcasts it answers (its own group and event-log updates, the
 * screen, power and airplane-mode ones), the alarm's health check of the monitor service, the
 * pending items the sync sends once the server is reachable, the snackbar that says when it is
 * not, and the notification channels.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    private String text(String idName) {
        return ((TextView) driver.find(idName)).getText().toString();
    }

    /** Another device joins by invite; the sync's group broadcast makes the page count it. */
    @Test
    public void groupUpdatedBroadcastRefreshesThePage() throws Exception {
        long groupId = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain");
        assertEquals("Members (1)", text("txtGroupSectionAllMembersHeaderClosed"));
        driver.memberOf(groupId, "Bob").disconnect("BackgroundTest: ");

        assertTrue(app.syncTask.syncNow(false));
        driver.settle();
        assertEquals("Members (2)", text("txtGroupSectionAllMembersHeaderClosed"));

        // The event-log broadcast keeps the group's newest event id; without the id nothing changes.
        app.sendBroadcast(new Intent(app.actionEventLogUpdated).setPackage(app.getPackageName())
                .putExtra("RegGroupID", groupId).putExtra("MaxEventLogID", 4242L));
        app.sendBroadcast(new Intent(app.actionEventLogUpdated).setPackage(app.getPackageName()).putExtra("RegGroupID", groupId));
        driver.settle();
        assertEquals(4242L, app.database.events.getMaxEventLogId(groupId));
    }

    @Test
    public void screenPowerAndAirplaneBroadcastsAreKept() {
        driver.runServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        driver.settle();
        assertFalse(app.deviceState.screenOn);
        assertEquals(app.deviceState.screenOffMs, app.sharedPreferences.getLong("ScreenOff_ms", -1L));
        // With the screen off the monitor's own updates stop; the alarm carries on.
        assertFalse(app.monitorService.active);
        assertFalse(app.deviceState.powerDisconnected);
        assertTrue(app.deviceState.airplaneMode);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        driver.settle();
        assertTrue(app.deviceState.screenOn);
        assertTrue(app.deviceState.powerDisconnected);
    }

    /** The alarm the app sets starts the monitor service while it does not run, and leaves a running one. */
    @Test
    public void alarmRunsTheHealthCheck() throws Exception {
        while (shadowOf(app).getNextStartedService() != null) ;
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        driver.settle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LevService_Monitor.class.getName(), started.getComponent().getClassName());

        app.startService(started);
        driver.runServices();
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        driver.settle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A message waiting to be sent: the sync sends it once the server is reachable, and only once. */
    @Test
    public void pendingItemIsSentOnceTheServerIsReachable() throws Exception {
        long groupId = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain");
        final ActionStore.ItemRecords.ItemRecord item = new ActionStore.ItemRecords.ItemRecord();
        item.groupId = groupId;
        item.kind = "Message";
        item.text = "Home by six";
        app.database.itemRecords.update(item);

        int port = app.connectionSettings.port;
        app.connectionSettings.port = 1;
        driver.click("tbFabRefresh").waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.snackbar != null && app.snackbar.isShown();
            }
        });
        assertEquals("There was a problem with the database.", ((TextView) app.snackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(0, app.database.itemRecords.find("_id=?", null, item.id).syncState);

        app.connectionSettings.port = port;
        driver.click("tbFabRefresh").waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.database.itemRecords.find("_id=?", null, item.id).syncState == 1;
            }
        });
        assertTrue(app.syncTask.syncNow(false));
        android.database.Cursor sent = app.database.events.query("EventText='Home by six'", null, null);
        assertEquals(1, sent.getCount());
        sent.close();
    }

    @Test
    public void notificationChannelsAreMadeAtTheStart() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("service").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel("normal").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("sos").getImportance());
    }
}
