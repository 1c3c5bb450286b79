/*
 * Each test sets the server up either through another device's client or through the app's own
 * syncTask, acts on the app with AppDriver clicks and keypad entries, and then checks the local
 * tables, mostly after syncTask.syncNow(false) has to succeed. JUnit builds a new instance for
 * each test, so every test launches the app afresh with its own driver. A test registers this
 * device, with syncTask.register or driver.registerWithGroup, before it opens the main screen.
 */
package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.torrenia.mobility.blue_maestro.devices.BMDevice;
import com.torrenia.mobility.blue_maestro.devices.BMDeviceMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The server stand-in (stubs/server) and its client ChartDataLoader, through the app: joining a
 * group by invite key, subscribing to a group link, saving a task and uploading a sensor scan,
 * each reaching the server and coming back to the device through the sync. Other devices are the
 * app's client with settings of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
    /**
     * Label passed to connect and disconnect, which bracket a direct server call made outside the
     * app's screens.
     */
    private static final String TAG = "ServerSyncTest: ";

    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    @Test
    public void joinWithInviteKeyOnKeypadAddsMemberAfterSync() throws Exception {
        ChartDataLoader alice = driver.otherDevice("Alice");
        long groupId = alice.createGroup("Hikers").newId;
        // The invite lasts 3600000 ms, one hour, so it is still valid when typed.
        String key = alice.createInvite(groupId, null, 3600000L).joinKey;
        // The device registers as Bob before joining; the membership checked at the end carries
        // this registration's regId.
        app.syncTask.register("Bob", null, 0);

        driver.click("tbStartMain");
        driver.openJoinDialog();
        driver.enterKey(key, "You have joined the group.");

        // The joined group and this device's membership are checked in the local tables only after
        // this sync succeeds.
        assertTrue(app.syncTask.syncNow(false));
        assertNotNull(app.database.groupTable.find("RegGroupID=?", null, groupId));
        assertNotNull(app.database.groupStore.find("RegGroupID=? AND UserID=?", null, groupId,
                app.connectionSettings.regId));
    }

    @Test
    public void unknownExpiredAndUsedKeysEachGiveTheirMessage() throws Exception {
        ChartDataLoader alice = driver.otherDevice("Alice");
        long groupId = alice.createGroup("Hikers").newId;
        // A negative lifetime makes the key already expired when it is created.
        String expired = alice.createInvite(groupId, null, -1000L).joinKey;
        String used = alice.createInvite(groupId, null, 3600000L).joinKey;
        app.syncTask.register("Bob", null, 0);
        driver.click("tbStartMain");
        // Carol's join takes no key argument; the 'used' key is put here just before it, and the
        // join must return code 1, so the key is spent before Bob types it below.
        app.newGroupFragment.savedLong = Long.parseLong(used);
        assertEquals(1, driver.otherDevice("Carol").joinGroupByInvite().code);

        driver.openJoinDialog();
        // This key was never created, so the server does not know it.
        driver.enterKey("000000", "This invitation code is not valid.");
        driver.enterKey(expired, "This invitation code has expired.");
        driver.enterKey(used, "Joining the group failed. Please try again.");
    }

    /** GroupLinkDialog as LinkToPrivateClickListener opens it: its tile is not on the group page yet. */
    @Test
    public void subscribeWithLinkKeyComesBackThroughSync() throws Exception {
        long home = driver.registerWithGroup("Bob", "Home");
        ChartDataLoader alice = driver.otherDevice("Alice");
        long news = alice.createGroup("News").newId;
        String key = alice.createLinkKey(news, 3600000L).joinKey;
        driver.click("tbStartMain");

        // Building the dialog is enough for the driver to type into its keypad.
        new GroupLinkDialog();
        driver.enterKey(key, "You are now subscribed.");
        assertTrue(app.syncTask.syncNow(false));
        // The subscription row ties Alice's News group to Bob's Home group.
        assertNotNull(app.database.groupLinks.find("RegGroupID=? AND SubscriberGroupID=?", null, news, home));

        // The same key a second time must be refused as a duplicate subscription.
        new GroupLinkDialog();
        driver.enterKey(key, "You are already subscribed to this group.");
        app.syncTask.connect(TAG);
        // A link key to Bob's own Home group, so entering it asks Home to subscribe to itself.
        String ownKey = app.syncTask.createLinkKey(home, 3600000L).joinKey;
        app.syncTask.disconnect(TAG);
        driver.enterKey(ownKey, "A group cannot subscribe to itself.");
    }

    /** The task editor (ActionLauncher) as the template dialog opens it: the tasks tile is not on the group page yet. */
    @Test
    public void savedTaskComesBackFromServer() throws Exception {
        long home = driver.registerWithGroup("Bob", "Home");
        driver.click("tbStartMain");

        // The editor opens on a pill task made from the current page state; the boolean flags are
        // passed as they stand.
        new ActionLauncher(null, app.taskTemplates.createPillTask(app.mainActivity.pageState, null), true, false, false);
        driver.type("editTaskName", "Evening pill").click("btnEditTaskSave");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until the saved task has an ID as well as its name and group, as the test
                // name has it coming back from the server.
                return app.database.requestStore.find("Name=? AND RegGroupID=? AND ID IS NOT NULL", null,
                        "Evening pill", home) != null;
            }
        });
    }

    /** A scan recorded as the background scanner records it, then its database refresh. */
    @Test
    public void uploadedSensorScanComesBackThroughSync() throws Exception {
        long home = driver.registerWithGroup("Bob", "Home");
        BMDevice sensor = BMDeviceMap.INSTANCE.createBMDevice((byte) 23,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("D1:23:45:67:89:AB"));
        // The manufacturer data starts with its 0xFF type byte, then the company id 0x33 0x01 and
        // version 23, matching the sensor type made above.
        sensor.updateWithData(System.currentTimeMillis(), -60, "Fridge",
                new byte[]{(byte) 0xFF, 0x33, 0x01, 23, 90, 0, 60, 0, 10, 0, (byte) 215, 2, 8, 0, 100}, null);
        assertTrue(app.syncTask.addSensorMember(home, sensor.getFullSensorID(), "Fridge").code > 0);
        app.database.sensors.record(sensor, null);

        assertTrue(new BluetoothScanner(app).refreshDatabase());
        // After the refresh the sensors store must be empty.
        assertNull(app.database.sensors.find(null, null));
        assertTrue(app.syncTask.syncNow(false));
        TaskData.GroupStore.GroupMember member = app.database.groupStore.find(
                "RegGroupID=? AND BMsensorFullSensorID=?", null, home, sensor.getFullSensorID());
        // The member's stored JSON must match the sensor's own toJSON output exactly.
        assertEquals(sensor.toJSON(), member.sensorJson);
    }
}
