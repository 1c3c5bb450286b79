package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torrenia.mobility.blue_maestro.devices.BMDevice;
import com.torrenia.mobility.blue_maestro.devices.BMDeviceMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Blue Maestro sensors over Bluetooth LE, fed the advertisements that sensors send: the sensors
 * section's scan and its rows, adding a found sensor to the group, a known sensor's tracker and
 * report, and the background scan that logs readings and uploads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
    /** A temperature and humidity sensor (version 23): 21.5 'C, 45.0 %, dew point 9.3 'C, battery 90 %. */
    static final byte[] FRIDGE = record("Fridge", 0x33, 0x01, 23, 90, 0, 10, 0, 100, 0, 215, 1, 194, 0, 93);
    /** A Pebble (version 27): -2.5 'C, 50.0 %, 1013.0 hPa. */
    static final byte[] PEBBLE = record("Pebble", 0x33, 0x01, 27, 80, 0, 60, 0, 10, 0xFF, 0xE7, 1, 244, 0x27, 0x92);
    /** Blue Maestro's company id and nothing after it: no version byte. */
    static final byte[] MALFORMED = record("Broken", 0x33, 0x01);
    /** Another maker's beacon (company 0x004C). */
    static final byte[] FOREIGN = record("Beacon", 0x4C, 0x00, 2, 21, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);

    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;
    /** Sensor addresses of this run, so readings other runs left on the server stay apart. */
    private final String prefix = String.format("C4:%02X:%02X:%02X:%02X:", new Random().nextInt(256),
            new Random().nextInt(256), new Random().nextInt(256), new Random().nextInt(256));

    /** A raw scan record: flags, the complete local name, the manufacturer-specific data. */
    static byte[] record(String name, int... manufacturerData) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(name.length() + 1);
        out.write(0x09);
        out.write(name.getBytes(), 0, name.length());
        out.write(manufacturerData.length + 1);
        out.write(0xFF);
        for (int b : manufacturerData) out.write(b);
        return out.toByteArray();
    }

    private long sensorId(int n) {
        return Long.parseLong((prefix + String.format("%02X", n)).replace(":", ""), 16);
    }

    /** The paid group's page with the four devices advertising, the sensors section open and scanning. */
    private long openSensorsScanning() throws Exception {
        long groupId = driver.registerWithGroup("Ann phone", "Home");
        driver.click("tbStartMain").payForGroup(groupId);
        driver.advertise(prefix + "01", -60, FRIDGE).advertise(prefix + "02", -70, PEBBLE)
                .advertise(prefix + "03", -65, MALFORMED).advertise(prefix + "04", -50, FOREIGN);
        // The first click shows the section's help over the opened section.
        driver.click("llGroupSectionSensors").back();
        return groupId;
    }

    private ViewGroup rows() {
        return (ViewGroup) driver.find("llDeviceList");
    }

    /** A view's text in the device list's row of the address. */
    private String rowText(String address, String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        return ((TextView) rows().findViewWithTag(address).findViewById(id)).getText().toString();
    }

    /** The row of the address, as a tap or a long press reaches it. */
    private View row(String address) {
        return rows().findViewWithTag(address).findViewById(app.getResources().getIdentifier("rlDeviceListItem", "id", app.getPackageName()));
    }

    @Test
    public void scanShowsBothModelsWithReadingsAndIgnoresTheOthers() throws Exception {
        openSensorsScanning();
        assertEquals("Found 2 devices : Scanning..", ((TextView) driver.find("tvSensorsScanListInfo")).getText().toString());
        assertEquals(2, rows().getChildCount());
        String fridge = rowText(prefix + "01", "tvDeviceUsage");
        assertTrue(fridge, fridge.startsWith("Fridge " + prefix + "01 V23 -60 dBm"));
        assertTrue(fridge, fridge.contains("90% 21.5\u00ba C 45.0% DP 9.3\u00ba C"));
        String pebble = rowText(prefix + "02", "tvDeviceUsage");
        assertTrue(pebble, pebble.contains("V27") && pebble.contains("-2.5\u00ba C 50.0%") && pebble.endsWith("1013.0 hPa"));
        // A long press shows the row's JSON, the reading as the stores and the server keep it.
        row(prefix + "02").performLongClick();
        assertTrue(rowText(prefix + "02", "tvJSON").contains("\"ver\":\"27\""));
        assertTrue(row(prefix + "02").findViewById(app.getResources().getIdentifier("tvJSON", "id", app.getPackageName())).isShown());

        // The scan stops itself after 50 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals("Found 2 devices ", ((TextView) driver.find("tvSensorsScanListInfo")).getText().toString());
    }

    @Test
    public void foundSensorIsAddedToTheGroup() throws Exception {
        final long groupId = openSensorsScanning();
        assertTrue(driver.find("tvAddToGroup").isShown());
        row(prefix + "01").performClick();
        driver.settle().type("editMemberName", "Kitchen fridge").clickText("Save");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.database.groupStore.find("RegGroupID=? AND BMsensorFullSensorID=? AND RegGroupMemberID IS NOT NULL",
                        null, groupId, sensorId(1)) != null;
            }
        });
        assertTrue(app.syncTask.syncNow(false));
        driver.settle();
        TaskData.GroupStore.GroupMember fridge = app.database.groupStore.find("BMsensorFullSensorID=?", null, sensorId(1));
        assertEquals("Kitchen fridge", fridge.label);
        assertEquals(Long.valueOf(23), fridge.sensorType);
        assertEquals("sensor_blue_32", fridge.iconName);
        assertTrue(fridge.sensorJson, fridge.sensorJson.contains("\"curT\":\"21.5\""));
        assertEquals("Sensors (1)", ((TextView) driver.find("txtGroupSectionSensorsHeaderOpen")).getText().toString());
    }

    /**
     * A sensor of the group whose reading was uploaded: a scan shows it as the group's, a tap opens
     * its tracker, whose report charts the reading and posts the chart to the group.
     */
    @Test
    public void knownSensorOpensItsTrackerAndReportThatPostsTheChart() throws Exception {
        final long groupId = driver.registerWithGroup("Ann phone", "Home");
        byte[] freezer = record("Freezer", 0x33, 0x01, 23, 90, 0, 60, 0, 10, 0xFF, 0x38, 2, 8, 0xFF, 0x10);
        BMDevice sensor = BMDeviceMap.INSTANCE.createBMDevice((byte) 23,
                android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(prefix + "05"));
        sensor.updateWithData(System.currentTimeMillis(), -60, "Freezer", java.util.Arrays.copyOfRange(freezer, 13, freezer.length), null);
        assertTrue(app.syncTask.addSensorMember(groupId, sensor.getFullSensorID(), "Freezer").code > 0);
        app.database.sensors.record(sensor, null);
        assertTrue(new BluetoothScanner(app).refreshDatabase());
        driver.click("tbStartMain").payForGroup(groupId);
        driver.advertise(prefix + "05", -60, freezer);
        driver.click("llGroupSectionSensors").back();
        assertEquals("Freezer", rowText(prefix + "05", "tvGroupLabel"));

        driver.click("rlDeviceListItem").clickText("Sensor report");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.find("webChart").isShown();
            }
        });
        String summary = ((TextView) driver.find("txtDeviceDetailMotionMore")).getText().toString();
        assertTrue(summary, summary.contains("1 records") && summary.contains("Low Temperature: -20.0 'C"));
        WebView chart = (WebView) driver.find("webChart");
        assertEquals("file:///android_asset/public/bm-charts.html", shadowOf(chart).getLastLoadedUrl());
        SensorReportDialog.WebAppInterface page = (SensorReportDialog.WebAppInterface) shadowOf(chart).getJavascriptInterface("Android");
        assertTrue(page.bm_data(), page.bm_data().contains("\"curT\":-20.0,\"curH\":52.0,\"curDP\":-24.0"));

        // The page hands back its chart as a picture, which the report posts to the group.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        page.CaptureChartImage("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        driver.settle().click("txtPostSensorMessage").clickText("OK");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final TaskData.GroupStore.GroupMember member = app.database.groupStore.find("BMsensorFullSensorID=?", null, sensor.getFullSensorID());
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.syncTask.syncNow(false) && app.database.events.find("RegGroupID=? AND ObjectRegGroupMemberID=?",
                        null, groupId, member.memberId) != null;
            }
        });
    }

    /** Blue Maestro logging on: the monitor service's update scans, records the readings, uploads them. */
    @Test
    public void backgroundScanLogsAndUploadsReadings() throws Exception {
        long home = driver.registerWithGroup("Ann phone", "Home");
        assertTrue(app.syncTask.addSensorMember(home, sensorId(1), "Fridge").code > 0);
        assertTrue(app.syncTask.addSensorMember(home, sensorId(2), "Pebble").code > 0);
        driver.click("tbStartMain").click("tbMenu").frames(1000).click("tbMainMenuSettings");
        driver.click("tbSensorScanning").click("tbBlueMaestroScanning").click("tbBlueMaestroLogging").back();
        driver.advertise(prefix + "01", -60, FRIDGE).advertise(prefix + "02", -70, PEBBLE)
                .advertise(prefix + "03", -65, MALFORMED).advertise(prefix + "04", -50, FOREIGN);
        // A second advertisement of the same sensor in one scan, and one cut short after its version.
        driver.advertise(prefix + "01", -62, FRIDGE).advertise(prefix + "05", -60, record("Cut", 0x33, 0x01, 23, 90, 0, 10));
        driver.runServices();

        // The next update starts the scan, which ends after 12 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(app.tmm.updateInterval));
        final BluetoothScanner scanner = app.monitorService.sensorScanner;
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scanner.scanTimeout != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !scanner.scanning;
            }
        });
        assertEquals(2, scanner.bmDevices.size());
        assertNull(app.database.sensors.find(null, null));
        assertTrue(app.syncTask.syncNow(false));
        TaskData.GroupStore.GroupMember fridge = app.database.groupStore.find("BMsensorFullSensorID=?", null, sensorId(1));
        assertTrue(fridge.sensorJson, fridge.sensorJson.contains("\"curT\":\"21.5\""));
        TaskData.GroupStore.GroupMember pebble = app.database.groupStore.find("BMsensorFullSensorID=?", null, sensorId(2));
        assertTrue(pebble.sensorJson, pebble.sensorJson.contains("\"curP\":\"1013.0\""));
        assertEquals(Long.valueOf(27), pebble.sensorType);
    }

    /** A sensor's advertisement cut short does not keep its next one in the same scan from being logged. */
    @Test
    public void sensorCutShortOnceIsLoggedFromItsNextAdvertisementInTheScan() throws Exception {
        long home = driver.registerWithGroup("Ann phone", "Home");
        assertTrue(app.syncTask.addSensorMember(home, sensorId(1), "Fridge").code > 0);
        driver.click("tbStartMain").click("tbMenu").frames(1000).click("tbMainMenuSettings");
        driver.click("tbSensorScanning").click("tbBlueMaestroScanning").click("tbBlueMaestroLogging").back();
        driver.advertise(prefix + "04", -50, FOREIGN).runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(app.tmm.updateInterval));
        final BluetoothScanner scanner = app.monitorService.sensorScanner;
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return scanner.scanTimeout != null;
            }
        });
        // While the scan runs: first cut short after its version, then whole.
        driver.advertise(prefix + "01", -60, record("Fridge", 0x33, 0x01, 23, 90, 0, 10)).advertise(prefix + "01", -60, FRIDGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !scanner.scanning;
            }
        });
        assertTrue(app.syncTask.syncNow(false));
        TaskData.GroupStore.GroupMember fridge = app.database.groupStore.find("BMsensorFullSensorID=?", null, sensorId(1));
        assertTrue(String.valueOf(fridge.sensorJson), String.valueOf(fridge.sensorJson).contains("\"curT\":\"21.5\""));
    }
}
