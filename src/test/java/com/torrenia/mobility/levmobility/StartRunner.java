package com.torrenia.mobility.levmobility;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The app's start in Robolectric, its host (not a test: run it by name, see README).
 * -Dsteps gives steps after the start, split by ';': click:ID, type:ID=TEXT, back, wait:ID (until
 * that view shows), restart (launches the launcher again, as after the app was closed), and group:NAME
 * (registers this device as "My phone" on the server stand-in with a new group NAME, through the app's
 * client, and syncs it), text:TEXT (clicks the shown view with that text), idle:SECONDS (starts the services
 * the app asked for, then lets that much time pass), ble:ADDRESS=HEX (a Bluetooth LE device at that
 * address sends the raw scan record HEX, see AppDriver.advertise), tapmap:X,Y (a tap on the map at
 * those pixels), marker:TITLE (a tap on that map marker), contact:NAME=PHONE (the phone's contacts get
 * it, and the app may read them), sms (the phone can send SMS), address:LINE=LAT,LNG (the geocoder
 * stand-in knows that address), invite:NAME=SECONDS (another device, "Alice", makes a group NAME
 * and an invite key to it valid that long, negative: expired), linkkey:NAME (Alice's group NAME's
 * subscription key), keypad:DIGITS (clears the keypad in front, types DIGITS, or key for the last
 * key made, and presses enter), grant:PERMISSION (the user allows the permission on Android's prompt),
 * photo (the camera app answers the app's last camera Intent with a small picture), at:LAT,LNG
 * (Android's location service reports that position).
 * After the start and each step it prints the visible texts, the Intents that the app sent to other
 * apps and a toast that shows, and saves target/start/NN-STEP.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartRunner {

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver().launch();
        // The address search finds positions (latitude, longitude) and the addresses given.
        driver.geocoder();
        long groupId = 0;
        ChartDataLoader alice = null;
        java.util.Map<String, Long> aliceGroups = new java.util.HashMap<>();
        String key = "";
        report(driver, 0, "start");
        String steps = System.getProperty("steps", "").trim();
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            step = step.trim();
            if (step.equals("back")) driver.back();
            else if (step.equals("restart")) driver.launch();
            else if (step.startsWith("wait:")) waitShown(driver, step.substring(5));
            else if (step.startsWith("group:")) groupId = driver.registerWithGroup("My phone", step.substring(6));
            else if (step.startsWith("text:")) driver.clickText(step.substring(5));
            else if (step.startsWith("idle:")) idle(driver, Integer.parseInt(step.substring(5)));
            else if (step.startsWith("ble:") && step.indexOf('=') > 4)
                driver.advertise(step.substring(4, step.indexOf('=')), -60, hex(step.substring(step.indexOf('=') + 1)));
            else if (step.startsWith("tapmap:")) driver.tapMap(Float.parseFloat(step.substring(7).split(",")[0]), Float.parseFloat(step.substring(7).split(",")[1]));
            else if (step.startsWith("marker:")) driver.tapMarker(step.substring(7));
            else if (step.startsWith("contact:") && step.indexOf('=') > 8) {
                shadowOf(driver.app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
                driver.contact(step.substring(8, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            }
            else if (step.equals("sms")) driver.canSendSms();
            else if (step.startsWith("grant:")) driver.grant(step.substring(6));
            else if (step.equals("photo")) driver.photo();
            else if (step.startsWith("at:")) driver.at(Double.parseDouble(step.substring(3).split(",")[0]), Double.parseDouble(step.substring(3).split(",")[1]));
            else if (step.startsWith("invite:") || step.startsWith("linkkey:")) {
                String name = step.substring(step.indexOf(':') + 1).split("=")[0];
                if (alice == null) alice = driver.otherDevice("Alice");
                if (!aliceGroups.containsKey(name)) aliceGroups.put(name, alice.createGroup(name).newId);
                key = step.startsWith("linkkey:") ? alice.createLinkKey(aliceGroups.get(name), 3600000L).joinKey
                        : alice.createInvite(aliceGroups.get(name), null, 1000L * Long.parseLong(step.split("=")[1])).joinKey;
                System.out.println("   key " + key);
            }
            else if (step.startsWith("keypad:")) {
                driver.click("btnClear");
                for (char digit : (step.equals("keypad:key") ? key : step.substring(7)).toCharArray()) driver.click("btn" + digit);
                driver.click("btnEnter");
                idle(driver, 1);
            }
            else if (step.startsWith("address:") && step.indexOf('=') > 8) {
                String[] at = step.substring(step.indexOf('=') + 1).split(",");
                driver.geocoder().add(step.substring(8, step.indexOf('=')), Double.parseDouble(at[0]), Double.parseDouble(at[1]));
            }
            else if (step.startsWith("click:")) driver.click(step.substring(6));
            else if (step.startsWith("type:") && step.indexOf('=') > 5)
                driver.type(step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            else throw new IllegalArgumentException("unknown step " + step);
            report(driver, ++n, step);
        }
    }

    /** Waits (up to 10 s) for the app's background work to show the view with that id name. */
    private static void waitShown(final AppDriver driver, final String idName) throws Exception {
        driver.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return driver.find(idName).isShown();
            }
        });
    }

    /** Runs the services the app started, then lets the time pass a second at a time for its threads. */
    private static void idle(AppDriver driver, int seconds) throws Exception {
        driver.runServices();
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
            driver.settle();
        }
        Thread.sleep(1000);
        driver.settle();
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    private static void report(AppDriver driver, int n, String step) throws Exception {
        File png = new File("target/start", String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9_]+", "_")));
        driver.screenshot(png);
        System.out.println("== " + step + " (" + driver.activity().getClass().getSimpleName()
                + (driver.dialog() != null ? ", dialog" : "") + ") -> " + png);
        for (String text : driver.visibleTexts()) System.out.println("   " + text);
        for (; sent < driver.outside.size(); sent++) {
            android.content.Intent intent = driver.outside.get(sent);
            android.content.Intent inner = intent.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
            if (!android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) System.out.println("   intent to another app: " + intent.toUri(0) + (inner != null ? " with " + inner.toUri(0) : ""));
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(driver.activity()).getLastRequestedPermission();
        if (asked != null && asked != shownRequest) System.out.println("   Android asks to allow " + java.util.Arrays.toString(asked.requestedPermissions));
        shownRequest = asked;
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast != shownToast) System.out.println("   toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shownToast = toast;
    }

    private static int sent;
    private static android.widget.Toast shownToast;
    private static Object shownRequest;
}
