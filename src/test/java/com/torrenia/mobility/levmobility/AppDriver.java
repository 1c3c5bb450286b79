package com.torrenia.mobility.levmobility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import billing.UnpaidBillingClient;
import com.android.billingclient.api.Purchase;
import org.json.JSONObject;

/**
 * Drives the app in Robolectric as Android would: the launcher activity from the manifest with the
 * Application class, activities that the app starts, clicks and typing on views by id name, back.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Intents the app started for other apps (camera, gallery, dialer ...), newest last; not run. */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts the activity that the manifest names as the launcher. */
    public AppDriver launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("the manifest names no launcher activity");
        start(intent);
        return this;
    }

    /**
     * Registers this device on the server stand-in and makes it the owner of a new group, through
     * the app's own client, then syncs as the app does, so the group is on the device.
     * Returns the group's id.
     */
    public long registerWithGroup(String deviceName, String groupName) throws Exception {
        ChartDataLoader client = ((Lev_ThisApplication) app).syncTask;
        String tag = "AppDriver.registerWithGroup: ";
        if (client.register(deviceName, null, 0).code <= 0) throw new IllegalStateException("not registered");
        ChartDataLoader.SaveResult group;
        client.connect(tag);
        try {
            group = client.createGroup(groupName);
        } finally {
            client.disconnect(tag);
        }
        if (group == null || group.code <= 0) throw new IllegalStateException("no group made");
        client.syncNow(true);
        // The start screen in front shows what a registered device gets.
        if (activity() instanceof LevActivity_Start) ((LevActivity_Start) activity()).showStartPanel();
        settle();
        return group.newId;
    }

    /** Another device: the app's client with settings of its own (its own device key), registered and connected. */
    public ChartDataLoader otherDevice(final String name) throws Exception {
        android.content.Context context = new android.content.ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "other." + name;
            }
        };
        ChartDataLoader client = new ChartDataLoader(new ChartDataLoader.Settings(context), (Lev_ThisApplication) app);
        if (client.register(name, null, 0).code <= 0 || !client.connect("AppDriver.otherDevice: ")) {
            throw new IllegalStateException("no other device");
        }
        return client;
    }

    /**
     * Another device (otherDevice) that joins the group under its name with an invite this device
     * made, the key as the join dialog leaves it on the new-group page, and accepts the membership.
     * Returns its client, connected.
     */
    public ChartDataLoader memberOf(long groupId, String name) throws Exception {
        Lev_ThisApplication lev = (Lev_ThisApplication) app;
        String key = lev.syncTask.createInvite(groupId, null, 3600000L).joinKey;
        if (lev.newGroupFragment == null) lev.newGroupFragment = new TabPageNewGroupFragment();
        lev.newGroupFragment.savedLong = Long.parseLong(key);
        ChartDataLoader client = otherDevice(name);
        String label = lev.deviceStore.currentLabel;
        lev.deviceStore.currentLabel = name;
        try {
            if (client.joinGroupByInvite().code != 1 || client.answerMembership(groupId, true).code != 1) {
                throw new IllegalStateException(name + " did not join");
            }
        } finally {
            lev.deviceStore.currentLabel = label;
        }
        return client;
    }

    /** This device ("Ann phone") with a new group of each name (registerWithGroup), then the main screen. */
    public LevActivity_Main startMain(String... groups) throws Exception {
        for (String group : groups) registerWithGroup("Ann phone", group);
        click("tbStartMain");
        return (LevActivity_Main) activity();
    }

    /** On the new-group page: join (its button shows), name this device "Bob", save; waits for the join dialog. */
    public AppDriver openJoinDialog() throws Exception {
        if (!find("tbJoinExistingGroup").isShown()) throw new AssertionError("the join button does not show");
        click("tbJoinExistingGroup").type("editMyDeviceLabel", "Bob").click("txtSave");
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts().contains("Join a group");
            }
        });
    }

    /** Opens the section of the tile (a first open may show its help page, which goes back) and checks its detail shows. */
    public AppDriver openSection(String tile) {
        click(tile);
        if (activity() instanceof LevActivityFrag_Help) back();
        if (!find(tile + "Detail").isShown()) click(tile);
        if (!find(tile + "Detail").isShown()) throw new AssertionError(tile + " does not open");
        return this;
    }

    /** On the key pad in front (a join or link key): clears it, types the key, presses enter and waits for the message. */
    public AppDriver enterKey(String key, final String message) throws Exception {
        click("btnClear");
        for (char digit : key.toCharArray()) click("btn" + digit);
        click("btnEnter");
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts().contains(message);
            }
        });
    }

    /**
     * The group's owner pays for its period the way a user does, with the billing stand-in made to
     * own a bought product (the one way to be paid, and only here in the tests): on the group's
     * page the right-hand menu's group menu, its tester offer's buy button (the purchase screen
     * sends the purchase to the server, which adds it to the group's credit, and consumes it),
     * back, then the group menu's credit button: the paid options confirmed buy 30 days from the
     * credit. The pages are then built again, the group's in front showing its tiles, with the
     * paid sections open. Call it on the main screen (after registerWithGroup and a click on tbStartMain).
     */
    public AppDriver payForGroup(final long groupId) throws Exception {
        final Lev_ThisApplication lev = (Lev_ThisApplication) app;
        final LevActivity_Main main = lev.mainActivity;
        main.showGroupPage(groupId);
        settle();
        String token = "test-" + UUID.randomUUID();
        JSONObject json = new JSONObject().put("orderId", "GPA." + token).put("packageName", app.getPackageName())
                .put("productId", "group_credit_500").put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", token);
        final Purchase purchase = new Purchase(json.toString(), "");
        UnpaidBillingClient.owned.add(purchase);
        try {
            groupMenu().click("btnBuyFree");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    ActionStore.RunTask.GroupEntry row = lev.database.groupTable.find("RegGroupID=?", null, groupId);
                    return !UnpaidBillingClient.owned.contains(purchase) && row.credit != null && row.credit > 0;
                }
            });
        } finally {
            UnpaidBillingClient.owned.remove(purchase);
        }
        back().click("tbGroupCredit").click("tvDialogPositive").click("tvDialogPositive");
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.pageState.subscription.expiresAt > System.currentTimeMillis();
            }
        });
    }

    /** On the main screen: the right-hand menu (a long press on the menu button), then its group menu. */
    public AppDriver groupMenu() {
        find("tbMenu").performLongClick();
        return frames(1000).click("tbGroupMenu").frames(1000);
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The dialog in front, if one shows. */
    public Dialog dialog() {
        Dialog d = null;
        // The newest dialog that still shows: one closed over another leaves that one in front.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.isShowing()) d = shown;
        if (d == null) return null;
        // A dialog of an activity under the one in front is not in front.
        android.content.Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
        for (ActivityController<? extends Activity> under : stack) if (under.get() == c && c != activity()) return null;
        return d;
    }

    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no view id " + idName);
        Dialog d = dialog();
        View v = (d != null && d.getWindow() != null) ? d.getWindow().getDecorView().findViewById(id) : null;
        if (v == null) v = onScreen(activity().getWindow().getDecorView(), id);
        if (v == null) v = activity().getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on the screen");
        return v;
    }

    /** The view with the id, outside the pages beside the current one of a pager (they hold the same ids). */
    private static View onScreen(View v, int id) {
        if (v.getId() == id) return v;
        if (!(v instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View found = besidePage(g, g.getChildAt(i)) ? null : onScreen(g.getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether the child is a page of a pager beside the page it shows. */
    private static boolean besidePage(ViewGroup g, View child) {
        return g instanceof ViewPager && (child.getRight() <= g.getScrollX() || child.getLeft() >= g.getScrollX() + g.getWidth());
    }

    /** Lets animations that move with drawn frames run (the drawers slide): draws and advances the clock. */
    public AppDriver frames(long ms) {
        for (long t = 0; t < ms; t += 100) {
            View root = activity().getWindow().getDecorView();
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return settle();
    }

    public AppDriver click(String idName) {
        find(idName).performClick();
        return settle();
    }

    /** Clicks the shown view with that text (dialog first), or the nearest clickable view around it. */
    public AppDriver clickText(String text) {
        View v = withText(text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        return settle();
    }

    /** Clicks the view idName of the row (list item) that shows the text. */
    public AppDriver clickIn(String text, String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = withText(text);
        while (v.findViewById(id) == null && v.getParent() instanceof View) v = (View) v.getParent();
        v.findViewById(id).performClick();
        return settle();
    }

    /** The shown view with that text, in the dialog in front first. */
    private View withText(String text) {
        Dialog d = dialog();
        View v = (d != null && d.getWindow() != null) ? withText(d.getWindow().getDecorView(), text) : null;
        if (v == null) v = withText(activity().getWindow().getDecorView(), text);
        if (v == null) throw new IllegalArgumentException("no text " + text + " on the screen");
        return v;
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (!(v instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View found = besidePage(g, g.getChildAt(i)) ? null : withText(g.getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public AppDriver type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        return settle();
    }

    public AppDriver back() {
        Dialog d = dialog();
        if (d != null) d.onBackPressed();
        else activity().onBackPressed();
        return settle();
    }

    /** Runs what the main looper holds, then follows activities started or finished. */
    public AppDriver settle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 10; i++) {
            Activity top = activity();
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                outside.add(next);
                continue;
            }
            if (next != null) {
                start(next);
                continue;
            }
            if (top != null && top.isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().start().resume();
                shadowOf(Looper.getMainLooper()).idle();
                continue;
            }
            break;
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock and the app's own threads run until done holds, for up to 10 s. */
    public AppDriver waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
            Thread.sleep(20);
        }
        if (!done.call()) throw new AssertionError("timed out");
        return this;
    }

    /**
     * Runs SQL on the server stand-in as the server itself (not a device): what it holds, or what
     * it raises of its own. Returns the first column of the first row, or the update count.
     */
    public Object server(String sql, Object... args) throws Exception {
        ChartDataLoader.Settings s = ((Lev_ThisApplication) app).connectionSettings;
        java.util.Properties login = new java.util.Properties();
        login.setProperty("user", s.user);
        login.setProperty("password", s.password);
        try (java.sql.Connection c = new org.postgresql.Driver().connect(
                String.format("jdbc:postgresql://%s:%d/%s", s.host, s.port, s.database), login);
             java.sql.PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            if (!st.execute()) return st.getUpdateCount();
            java.sql.ResultSet rs = st.getResultSet();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /**
     * A Bluetooth LE device near the phone sends an advertisement (its raw scan record): the phone
     * has Bluetooth LE and the app's Bluetooth permissions (granted at install). As the system does,
     * scans that start later get it, and the running scans whose filters match get it now.
     */
    public AppDriver advertise(String address, int rssi, byte[] scanRecord) {
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN);
        android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) app.getSystemService(
                android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(adapter.getRemoteDevice(address),
                android.bluetooth.le.ScanRecord.parseFromBytes(scanRecord), rssi, android.os.SystemClock.elapsedRealtimeNanos());
        org.robolectric.shadows.ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (org.robolectric.shadows.ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            boolean matches = scan.scanFilters() == null;
            for (android.bluetooth.le.ScanFilter filter : matches ? new ArrayList<android.bluetooth.le.ScanFilter>() : scan.scanFilters())
                matches |= filter.matches(result);
            if (matches && scan.scanCallback() != null)
                scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return settle();
    }

    /** A tap at x, y (pixels) on the map surface of the map screen in front. */
    public AppDriver tapMap(float x, float y) {
        maps.MapSurface map = ((LevActivityFrag_Map) activity()).mapView;
        long t = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** A tap on the marker with that title on the map screen in front. */
    public AppDriver tapMarker(String title) {
        maps.MapSurface map = ((LevActivityFrag_Map) activity()).mapView;
        for (com.google.android.gms.maps.model.MarkerOptions marker : map.markers) {
            if (!title.equals(marker.getTitle())) continue;
            float[] at = map.toScreenLocation(marker.getPosition());
            return tapMap(at[0], at[1]);
        }
        throw new IllegalArgumentException("no marker " + title + " on the map");
    }

    /**
     * The phone can send text messages as one with a SIM does: the telephony feature, an SMS
     * service (its subscription 1) and the app's permission, granted. Sent messages are kept by
     * Robolectric's SmsManager.
     */
    public AppDriver canSendSms() {
        shadowOf(app).grantPermissions(android.Manifest.permission.SEND_SMS);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        Object sms = java.lang.reflect.Proxy.newProxyInstance(com.android.internal.telephony.ISms.class.getClassLoader(),
                new Class<?>[]{com.android.internal.telephony.ISms.class}, new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                        Class<?> type = method.getReturnType();
                        return type == int.class ? (Object) 1 : type == boolean.class ? (Object) false
                                : method.getName().equals("asBinder") ? new android.os.Binder() : null;
                    }
                });
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", com.android.internal.telephony.ISms.class,
                (com.android.internal.telephony.ISms) sms);
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability("isms", true);
        return this;
    }

    /**
     * The user taps "Allow" on Android's prompt for this permission (a name, or its last part): it is
     * granted, and the activity in front gets the result of its last request, if not answered yet.
     */
    public AppDriver grant(String permission) {
        if (!permission.contains(".")) permission = "android.permission." + permission;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the prompt shows
        shadowOf(app).grantPermissions(permission);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity()).getLastRequestedPermission();
        if (asked != null && asked != answered) {
            answered = asked;
            int[] results = new int[asked.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) results[i] = app.checkSelfPermission(asked.requestedPermissions[i]);
            activity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        return settle();
    }

    private Object answered;

    /** On the main screen: location consent in the right-hand menu, then "Allow" on Android's location prompt. */
    public AppDriver consentToLocation() {
        find("tbMenu").performLongClick();
        return frames(1000).click("tbConsent").click("tvDialogPositive").grant("ACCESS_FINE_LOCATION");
    }

    /** The camera app answers the app's last camera Intent: a small picture written to the content Uri it names. */
    public AppDriver photo() throws IOException {
        for (int i = outside.size() - 1; i >= 0; i--) {
            Intent camera = outside.get(i);
            if (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) continue;
            Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            picture.eraseColor(android.graphics.Color.BLUE);
            android.net.Uri target = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            // Android 7 and later stop a file Uri from reaching another app: the camera gets a content Uri or nothing.
            if (!"content".equals(target.getScheme())) throw new IllegalStateException("the camera cannot open " + target);
            try (java.io.OutputStream out = app.getContentResolver().openOutputStream(target)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(activity()).receiveResult(camera, Activity.RESULT_OK, new Intent());
            return settle();
        }
        throw new IllegalStateException("the app started no camera");
    }

    /** Android's location service reports this position (GPS, now) to the listeners the app registered. */
    public AppDriver at(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        return settle();
    }

    private boolean contactsReady;

    /** The phone's contacts get one with this phone number (the contacts stand-in, registered on first use). */
    public AppDriver contact(String name, String phone) {
        android.content.ContentResolver resolver = app.getContentResolver();
        if (!contactsReady) Robolectric.setupContentProvider(contacts.ContactsStandIn.class, android.provider.ContactsContract.AUTHORITY);
        contactsReady = true;
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(android.provider.ContactsContract.Contacts.DISPLAY_NAME, name);
        String id = resolver.insert(android.provider.ContactsContract.Contacts.CONTENT_URI, row).getLastPathSegment();
        row = new android.content.ContentValues();
        row.put(android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        row.put(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        resolver.insert(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
        return this;
    }

    private maps.GeocodeService geocoder;

    /** The geocoding stand-in in place of the location service (registered on first use), to add addresses to. */
    public maps.GeocodeService geocoder() {
        if (geocoder == null) {
            geocoder = new maps.GeocodeService(android.location.ILocationManager.Stub.asInterface(
                    android.os.ServiceManager.getService(android.content.Context.LOCATION_SERVICE)));
            org.robolectric.shadows.ShadowServiceManager.addBinderService(android.content.Context.LOCATION_SERVICE,
                    android.location.ILocationManager.class, geocoder.asInterface());
        }
        return geocoder;
    }

    /** Creates and starts the services the app asked to start, as Android does. */
    public AppDriver runServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return settle();
    }

    /** The texts that show on the screen: the activity's, then those of a dialog in front. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        if (activity() != null) collect(activity().getWindow().getDecorView(), texts);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) collect(d.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!besidePage(g, g.getChildAt(i))) collect(g.getChildAt(i), texts);
            }
        }
    }

    /** Saves a PNG of the screen: the activity, and a dialog in front drawn over its middle. */
    public void screenshot(File file) throws IOException {
        View root = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
