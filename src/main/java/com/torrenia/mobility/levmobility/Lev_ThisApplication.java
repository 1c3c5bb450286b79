package com.torrenia.mobility.levmobility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.torrenia.mobility.grouptracker.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import app.ui.NotificationHelper;
import core.AppPreferences;
import core.Lev_ConfigSettings;
import util.Positioning.Readings.LocationFix;

/**
 * The application: it holds the app's state and its handles on the screens that are open. It
 * logs, keeps the settings, opens the local data, registers Lev_ActionReceiver for the broadcasts
 * it handles and sets the alarm that Lev_AlarmReceiver answers.
 */
public class Lev_ThisApplication extends Application {
    public LevActivity_Start startScreen;
    public LevActivity_Main mainActivity;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "Lev_ThisApplication"));
    }

    // ---- UI handles: the screens and dialogs that are open, registered here by themselves ----

    /** Set once the main activity has attached its views. */
    public boolean started;
    /** The app itself, for code that holds only a field of this type. */
    public Lev_ThisApplication appInstance;
    /** The application context, for the Bluetooth device map. */
    public Context appContext;
    /** The activity in front, kept by the lifecycle callbacks below. */
    public LocaleActivity currentActivity;
    /** Other activities that may be open (the map, the help pages); only checked for null. */
    public Activity secondaryActivity;
    public Activity tertiaryActivity;
    public LevActivityFrag_Map mapFragment;
    public JourneyDialog journeyDialog;
    public TaskDetailMenu taskDetailMenu;
    public NewMessageDialog newMessageDialog;
    public SearchContactsDialog contactSearch;
    public SearchPlaceDialog searchPlaceDialog;
    public StoryEventMenuDialog storyEventMenuDialog;
    public TipMenuDialog tipMenuDialog;
    public TabPageNewGroupFragment newGroupFragment;
    /** The task editor that is open (both names are the same editor). */
    public ActionLauncher mediaTarget;
    public ActionLauncher actionLauncher;
    /** The page refreshed after a task changes. */
    public PageFragment parentDialog;
    /** Editors whose icon a picker sets. */
    public GroupCreationTask groupEditor;
    public AppHelper memberEditor;
    /** The place editor open now; the place icon picker sets the icon of its label. */
    public RunTask placeEditor;
    /** The task templates, as the template listener reaches them (taskTemplates). */
    public TaskHelper binder;
    public MapState mapState = new MapState();
    public AccessChecker accessChecker = new AccessChecker();
    /** The snackbar on show and the view it is shown in. */
    public Snackbar snackbar;
    public View snackbarParent;
    /** The page state captured before a long-press sync. */
    public Object savedState;

    /** The map's state: the place row picked last. */
    public static class MapState {
        public ActionStore.PlaceTable.PlaceEntry selectedRow;
    }

    /** Decides whether a host may run an action; nothing runs in read-only mode. */
    public class AccessChecker {
        public boolean isAllowed(Object host, int level) {
            return host != null && !readOnlyMode;
        }
    }

    /** Keeps currentActivity on the activity in front. */
    private final ActivityLifecycleCallbacks activityTracker = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof LocaleActivity) {
                currentActivity = (LocaleActivity) activity;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == currentActivity) {
                currentActivity = null;
            }
            if (activity == mainActivity) {
                mainActivity = null;
            }
            if (activity == startScreen) {
                startScreen = null;
            }
        }
    };

    // ---- Logging: everything goes to android.util.Log under the caller's tag ----

    /** Categories for the log methods, read through the app. */
    public Integer CLICK_CATEGORY = 2;
    public Integer ACTION_CATEGORY = 3;
    public Integer actionLevel = 3;
    /** Shows the debug-only views of the new-group page. */
    public boolean debugMode = false;
    /** The format locale of log texts. */
    public Locale logLocale = Locale.UK;
    /** Counters of the member tile picked for tracking. */
    public MemberStats analytics = new MemberStats();
    /** This device's own keys and ids, filled in from its member tile. */
    public GroupItem selfLog;
    /** The member whose view the task rows take when no owner is known: this device's own. */
    public GroupItem memberFilter;

    /** Logs an exception under tag; level is an optional log category. */
    public void logError(String tag, Exception e, Integer level) {
        Log.e(tag, String.valueOf(e) + (level != null ? " (" + level + ")" : ""), e);
    }

    public void logError(String tag, Exception e) {
        logError(tag, e, null);
    }

    public void logException(String tag, Exception e, Integer level) {
        logError(tag, e, level);
    }

    /** Logs an event: a press ("pressed ...") or an action, with its category and the view or tag id. */
    public void logEvent(String tag, String text, Integer category, Integer id) {
        Log.i(tag, text + " (" + category + (id != null ? ", " + id : "") + ")");
    }

    public void logEvent(String tag, String text, Integer category) {
        logEvent(tag, text, category, null);
    }

    public void logDebug(String tag, String text, Integer category, Integer id) {
        logEvent(tag, text, category, id);
    }

    /** The name the location consent dialog's button listeners log their actions under. */
    public void log(String tag, String text, Integer category) {
        logEvent(tag, text, category, null);
    }

    public void logTrace(String text) {
        Log.v("Lev_ThisApplication", text);
    }

    public void logWarning(String tag, String text) {
        Log.w(tag, text);
    }

    /** Counters of one member tile: whether it is online, and its last time and counts. */
    public static class MemberStats {
        public boolean online = true;
        public Long currentId = 0L;
        public Long lastTime;
        public Integer lastCount;
        public Integer count;
        public Integer total;
        public Integer peak;
    }

    // ---- Preferences, settings and configuration ----

    /** The clock and date helper. */
    public AppPreferences preferences;
    /** The app settings: colours, icons, lock and refresh settings. */
    public Lev_ConfigSettings settings;
    /** The default shared preferences, where every setting below is stored. */
    public SharedPreferences sharedPreferences;
    /** Tracking settings: update interval, sensor scanning, notifications, tips. */
    public TrackingSettings tmm = new TrackingSettings();
    /** Run state of the app and the icons of the privacy settings. */
    public RunState appState;
    /** The app's configuration: the verbose log switch, default ids and emoji categories. */
    public Config config = new Config();
    /** The PIN and the registration options. */
    public Registration registration = new Registration();
    public Defaults defaults = new Defaults();
    /** Whether this device has Bluetooth LE for the sensors. */
    public BluetoothSettings bluetoothSettings = new BluetoothSettings();
    public ServerConfig serverConfig = new ServerConfig();
    public DisplayMetrics displaySettings;

    public boolean askIgnoreBatteryOptimisation = true;
    public boolean batteryCheckDisabled = false;
    public boolean autoOpenDisabled = false;
    public boolean restartRequested = false;
    public boolean firstClickContacts = true;
    public boolean firstClickMembers = true;
    public boolean firstClickSensors = true;
    public boolean firstClickTasks = true;
    public boolean firstMapClick = true;
    public boolean syncTipShown = true;
    public boolean promptFirstTimeUserToEditDevice = true;
    public boolean promptFirstTimeUserToEditGroup = true;
    /** Days before the credit runs out from which a warning shows. */
    public int warningDays = 7;
    /** Versions of the terms and privacy policy: the one accepted and the current one. */
    public int termsAccepted = 0;
    public int termsCurrent = 1;
    public int privacyAccepted = 0;
    public int privacyCurrent = 1;

    /** Reads a string preference, or dflt when none is stored. */
    public String getPreference(String key, String dflt) {
        return sharedPreferences.getString(key, dflt);
    }

    /** Accepting stores the current terms version; declining clears it. */
    public void setTermsAccepted(String tag, boolean accepted) {
        termsAccepted = accepted ? termsCurrent : 0;
        sharedPreferences.edit().putInt("TermsAccepted", termsAccepted).commit();
        logEvent(tag, "terms accepted " + accepted, ACTION_CATEGORY);
    }

    public void setPrivacyAccepted(String tag, boolean accepted) {
        privacyAccepted = accepted ? privacyCurrent : 0;
        sharedPreferences.edit().putInt("PrivacyAccepted", privacyAccepted).commit();
        logEvent(tag, "privacy accepted " + accepted, ACTION_CATEGORY);
    }

    /** Reads the stored settings into the fields above. */
    private void readPreferences() {
        SharedPreferences p = sharedPreferences;
        askIgnoreBatteryOptimisation = p.getBoolean("ask_ignore_battery_optimisation", askIgnoreBatteryOptimisation);
        firstClickContacts = p.getBoolean("FirstClickContacts", firstClickContacts);
        firstClickMembers = p.getBoolean("FirstClickMembers", firstClickMembers);
        firstClickSensors = p.getBoolean("FirstClickSensors", firstClickSensors);
        firstClickTasks = p.getBoolean("FirstClickTasks", firstClickTasks);
        firstMapClick = p.getBoolean("FirstClickMap", firstMapClick);
        syncTipShown = p.getBoolean("show_txtSyncTip", syncTipShown);
        promptFirstTimeUserToEditDevice = p.getBoolean("PromptFirstTimeUserToEditDevice", promptFirstTimeUserToEditDevice);
        promptFirstTimeUserToEditGroup = p.getBoolean("PromptFirstTimeUserToEditGroup", promptFirstTimeUserToEditGroup);
        termsAccepted = p.getInt("TermsAccepted", termsAccepted);
        privacyAccepted = p.getInt("PrivacyAccepted", privacyAccepted);
        locationConsent = p.getBoolean("LocationConsent", locationConsent);
        screenOrientation = p.getString("lp_screenorientation", screenOrientation);
        isUnitsKilometersPerHour = p.getBoolean("isUnitsKilometersPerHour", isUnitsKilometersPerHour);
        isUnitsMilesPerHour = p.getBoolean("isUnitsMilesPerHour", isUnitsMilesPerHour);
        isUnitsMetric = p.getBoolean("isUnitsMetric", isUnitsMetric);
        isUnitsMilesMeters = p.getBoolean("isUnitsMilesMeters", isUnitsMilesMeters);
        isUnitsMilesYards = p.getBoolean("isUnitsMilesYards", isUnitsMilesYards);
        isUnitsMilesFeet = p.getBoolean("isUnitsMilesFeet", isUnitsMilesFeet);
        isUnitsCelsius = p.getBoolean("isUnitsCelsius", isUnitsCelsius);
        isUnitsFahrenheit = p.getBoolean("isUnitsFahrenheit", isUnitsFahrenheit);
        appState.newAppActive = p.getBoolean("newAppActive", appState.newAppActive);
        appState.elapsedTime = p.getLong("ElapsedTime_ms", 0L);
        deviceState.screenOffMs = p.getLong("ScreenOff_ms", 0L);
        deviceState.screenOnMs = p.getLong("ScreenOn_ms", 0L);
        deviceState.userPresentMs = p.getLong("UserPresent_ms", 0L);
        deviceStore.currentLabel = p.getString("DeviceLabel", Build.MODEL);
        tmm.read(p);
        registration.read(p);
    }

    /** Tracking settings, each stored as soon as it is set. */
    public class TrackingSettings {
        /** Seconds between updates; the alarm repeats at this interval. */
        public long updateInterval = 300L;
        public boolean sensorScanning = false;
        public boolean blueMaestroScanning = false;
        public boolean blueMaestroLogging = false;
        public boolean syncSystemLogOnWifiOnly = true;
        public boolean showSOSonStartPage = false;
        public boolean muteNotifications = false;
        public boolean showTipMenu = true;
        /** Set when the user asks to change the PIN; the start screen asks for a new one. */
        public boolean changePinCodeRequested = false;

        void read(SharedPreferences p) {
            updateInterval = p.getLong("UpdateInterval_s", updateInterval);
            sensorScanning = p.getBoolean("SensorScanning", sensorScanning);
            blueMaestroScanning = p.getBoolean("BlueMaestroScanning", blueMaestroScanning);
            blueMaestroLogging = p.getBoolean("BlueMaestroLogging", blueMaestroLogging);
            syncSystemLogOnWifiOnly = p.getBoolean("SyncSystemLogOnWifiOnly", syncSystemLogOnWifiOnly);
            showSOSonStartPage = p.getBoolean("ShowSOSonStartPage", showSOSonStartPage);
            muteNotifications = p.getBoolean("MuteNotifications", muteNotifications);
            showTipMenu = p.getBoolean("ShowTipMenu", showTipMenu);
        }

        /** Stores the interval and sets the alarm again at the new interval. */
        public void setUpdateInterval(long seconds) {
            updateInterval = seconds;
            sharedPreferences.edit().putLong("UpdateInterval_s", seconds).commit();
            // The exit dialog shows the interval from the settings: both hold the same value.
            settings.setRefreshIntervalSeconds((int) seconds);
            setAlarm();
        }

        public void setSensorScanning(boolean on) {
            sensorScanning = on;
            sharedPreferences.edit().putBoolean("SensorScanning", on).commit();
        }

        public void setBlueMaestroScanning(boolean on) {
            blueMaestroScanning = on;
            sharedPreferences.edit().putBoolean("BlueMaestroScanning", on).commit();
        }

        public void setBlueMaestroLogging(boolean on) {
            blueMaestroLogging = on;
            sharedPreferences.edit().putBoolean("BlueMaestroLogging", on).commit();
        }

        public void setSyncSystemLogOnWifiOnly(boolean on) {
            syncSystemLogOnWifiOnly = on;
            sharedPreferences.edit().putBoolean("SyncSystemLogOnWifiOnly", on).commit();
        }

        public void setShowSOSonStartPage(boolean on) {
            showSOSonStartPage = on;
            sharedPreferences.edit().putBoolean("ShowSOSonStartPage", on).commit();
        }

        public void setMuteNotifications(boolean on) {
            muteNotifications = on;
            sharedPreferences.edit().putBoolean("MuteNotifications", on).commit();
        }

        public void setShowTipMenu(boolean on) {
            showTipMenu = on;
            sharedPreferences.edit().putBoolean("ShowTipMenu", on).commit();
        }
    }

    /** How long the app has run, whether it stays active after exit, and the privacy icons. */
    public class RunState {
        public boolean newAppActive = true;
        public long startTime = System.currentTimeMillis();
        public long elapsedTime = 0L;
        public long defaultGroupId = 0L;
        public Drawable iconTheseOn = marker(Color.rgb(46, 125, 50));
        public Drawable iconTheseOff = marker(Color.GRAY);
        public Drawable iconHeartbeatOn = marker(Color.rgb(198, 40, 40));
        public Drawable iconHeartbeatOff = marker(Color.GRAY);
        public Drawable iconLocationOn = marker(Color.rgb(21, 101, 192));
        public Drawable iconLocationOff = marker(Color.GRAY);
        public Drawable iconPlaceOn = marker(Color.rgb(106, 27, 154));
        public Drawable iconPlaceOff = marker(Color.GRAY);
        public Drawable iconSensorsOn = marker(Color.rgb(0, 131, 143));
        public Drawable iconSensorsOff = marker(Color.GRAY);
        public Drawable iconWifiOn = marker(Color.rgb(40, 53, 147));
        public Drawable iconWifiOff = marker(Color.GRAY);
        public Drawable iconAppOn = marker(Color.rgb(46, 125, 50));
        public Drawable iconAppOff = marker(Color.GRAY);
        public Drawable iconBatteryOn = marker(Color.rgb(249, 168, 37));
        public Drawable iconBatteryOff = marker(Color.GRAY);
        public Drawable iconMotionOn = marker(Color.rgb(239, 108, 0));
        public Drawable iconMotionOff = marker(Color.GRAY);
        public Drawable iconDisplayOn = marker(Color.rgb(84, 110, 122));
        public Drawable iconDisplayOff = marker(Color.GRAY);
        public Drawable iconPinOn = marker(Color.rgb(173, 20, 87));
        public Drawable iconPinOff = marker(Color.GRAY);
        public Drawable iconSosOn = marker(Color.RED);
        public Drawable iconSosOff = marker(Color.GRAY);

        /** Stores the run time; reset starts counting again from now. */
        public void saveElapsedTime(boolean reset, long elapsedMs) {
            elapsedTime = elapsedMs;
            sharedPreferences.edit().putLong("ElapsedTime_ms", reset ? 0L : elapsedMs).commit();
            if (reset) {
                startTime = System.currentTimeMillis();
                elapsedTime = 0L;
            }
        }
    }

    /** The configuration: the verbose log switches, a default id and the emoji categories. */
    public static class Config {
        /** Switches for logging how the sections are shown and hidden. */
        public boolean verbose = false;
        public boolean verboseLogging = false;
        public boolean verboseLog = false;
        public boolean traceSections = false;
        public boolean enabled = false;
        public long defaultGroupId = 0L;
        public Drawable d0 = new GradientDrawable();
        // The emoji categories that the category dialog stores are those the emoji grid reads
        // (icons.emojiCategoryGroup and emojiCategoryMine, icons.defaultEmojiCategories).
        public String categoryOneCode = "GROUP";
        public String categoryTwoCode = "MINE";
        public String categoryArtCode = "ART";
        public String categoryCareCode = "CARE";
        public String categoryBullyCode = "BULLY";
        public String categoryActivityCode = "ACTIVITY";
        public String categoryCitizenCode = "CITIZEN";
        public String defaultCategories = "GROUP,MINE";
    }

    /** PIN and registration options. */
    public static class Registration {
        public boolean registered = false;
        public boolean pinEnabled = false;
        public String defaultPin = "0000";
        public String storedPin = "0000";
        public String pin = "0000";
        public String oldPin = "0000";
        public boolean firstOption = false;
        public boolean secondOption = false;
        public boolean thirdOption = false;
        public String deviceName = "";

        /** Reads the registration that save() stored, so it lasts after a restart. */
        void read(SharedPreferences p) {
            registered = p.getBoolean("Registered", registered);
            pinEnabled = p.getBoolean("PinEnabled", pinEnabled);
            storedPin = pin = oldPin = p.getString("StoredPin", storedPin);
            deviceName = p.getString("RegisteredDeviceName", deviceName);
            firstOption = p.getBoolean("RegistrationOption1", firstOption);
            secondOption = p.getBoolean("RegistrationOption2", secondOption);
            thirdOption = p.getBoolean("RegistrationOption3", thirdOption);
        }

        public void save(SharedPreferences p) {
            p.edit().putBoolean("Registered", registered).putBoolean("PinEnabled", pinEnabled)
                    .putString("StoredPin", storedPin).putString("RegisteredDeviceName", deviceName)
                    .putBoolean("RegistrationOption1", firstOption).putBoolean("RegistrationOption2", secondOption)
                    .putBoolean("RegistrationOption3", thirdOption).commit();
        }
    }

    /** Values used when no page is open. */
    public static class Defaults {
        public long groupId = 0L;
        public long defaultGroupId = 0L;
        public long defaultBackgroundColor = 0L;
        public int buttonColor = Color.rgb(21, 101, 192);
        public long defaultDialogTimeout = 0L;
        public String[] defaultFields = {""};
        public Drawable closeIcon = new GradientDrawable();
        public String thumbnailCategories = "members_icons1_people_members_icons2_object_members_icons3_vehicle_user_";
    }

    public static class BluetoothSettings {
        public boolean enabled = false;
    }

    /** What the server allows: the products on sale and how many groups may be made. */
    public static class ServerConfig {
        public String skuList = "";
        public int groupCount = 0;
    }

    // ---- Data store and sync handles ----

    /** The local database, opened by loadData. */
    public ActionStore database;
    /** The loaded data, null until loadData has run; dataSource is where it is loaded from. */
    public ActionStore data;
    /** The local database, as the template listener reaches its request store. */
    public ActionStore taskModule;
    public Context dataSource;
    public boolean dataLoaded = false;
    /** The server's connection settings, handed to each ChartDataLoader. */
    public ChartDataLoader.Settings connectionSettings;
    /** The sync: a tap syncs, a long press asks for a full update. */
    public ChartDataLoader syncTask;
    public ChartDataLoader syncService;
    public long lastSyncTime;
    /** Task templates: the presets a new task starts from. */
    public TaskHelper taskTemplates;
    /** Broadcast actions: a group's data changed, a group's event log grew. */
    public String actionGroupUpdated;
    public String actionEventLogUpdated;
    public long updatedRegGroupId;
    /** What the last subscription to a group link returned. */
    public int subscribedGroups;
    /** The device and the account, filled in when registered. */
    public DeviceInfo deviceInfo = new DeviceInfo();
    /** This device's label, as the members of its groups see it. */
    public DeviceStore deviceStore = new DeviceStore();
    public Account account = new Account();
    public boolean canEditGroup = true;
    public boolean groupSetupPending = false;
    public boolean inviteNewUser = false;
    public String joinKey;
    public boolean joinedGroup = false;
    /** The group the member tiles were last built for. */
    public Object activeGroup;

    /** Opens the local database and the sync on it. */
    public void loadData(Context source) {
        if (database == null) {
            database = new ActionStore(this);
        }
        if (syncTask == null) {
            syncTask = syncService = new ChartDataLoader(connectionSettings, this);
        }
        data = database;
        taskModule = database;
        dataSource = source;
        dataLoaded = true;
    }

    /** Loads the data again: after a save, so the app does not show what it held before. */
    public void reload(String tag, boolean force) {
        try {
            if (!dataLoaded || data == null) {
                loadData(dataSource != null ? dataSource : this);
            }
            refreshGroupData(tag, force);
        } catch (Exception e) {
            logError(tag, e, null);
        }
    }

    /**
     * After a group's data changed (updatedRegGroupId, as the sync tells it), that group's page
     * loads its members, story and tasks again; the open page is redrawn.
     */
    public void refreshGroupData(String tag, boolean force) {
        final LevActivity_Main main = mainActivity;
        if (main == null) {
            return;
        }
        final long groupId = updatedRegGroupId;
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (LevActivity_Main.PageState item : main.groupItems) {
                        if (item.fragment != null && item.groupId != null && item.groupId == groupId) item.fragment.refresh(true, true, true);
                    }
                    main.refresh();
                } catch (Exception e) {
                    logError("Lev_ThisApplication.refreshGroupData: ", e, null);
                }
            }
        });
    }

    /** Marks a group whose unacknowledged events changed; the pages count them when redrawn. */
    public void updateGroupUnackCounts(Long groupId) {
        updatedRegGroupId = groupId != null ? groupId : 0L;
    }

    /** Tells the pages that events changed, so they redraw their counts. */
    public void notifyEventsChanged(String tag) {
        refreshGroupData(tag, false);
    }

    /** Sends one item that waits for upload. */
    public void sendPendingItem(ActionStore.ItemRecords.ItemRecord item) {
        if (syncTask != null) {
            syncTask.sendPendingItem(item);
        }
    }

    /** This device's ids. */
    public static class DeviceInfo {
        public long deviceId;
        public String aduid;
    }

    /** This device's label, stored with the other settings. */
    public class DeviceStore {
        public String currentLabel;

        public void setLabel(String label) {
            currentLabel = label;
            sharedPreferences.edit().putString("DeviceLabel", label).commit();
        }
    }

    /** The signed-in account: its user id is this device's registration id (dbRegID). */
    public static class Account {
        public Long userId = 0L;
        public boolean isAdmin = false;
        public boolean taskPresetsAllowed = true;
    }

    // ---- Device state, display and system services ----

    public DisplayMetrics displayMetrics;
    public DeviceState deviceState = new DeviceState();
    public PowerManager powerManager;
    /** "Portrait", "Landscape" or "Sensor"; the activities apply it. */
    public String screenOrientation = "Portrait";
    /** Where this device is: the last fix, and the newest position, cached or reported. */
    public LocationSource locationSource;
    public LocationSource positionTracker;
    public LocationFix cachedFix;
    public LocationFix lastLocation;
    public Utils.Tracking.Positions.Position latestPosition;
    /** Times of the last alarm, written by Lev_AlarmReceiver. */
    public long lastAlarmRealtimeMs;
    public long lastAlarmUptimeMs;

    public void updateDisplayMetrics() {
        displayMetrics = getResources().getDisplayMetrics();
        displaySettings = displayMetrics;
    }

    /** Screen width in pixels. */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int displayHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Screen width in dp. */
    public int getScreenWidthDp() {
        return getResources().getConfiguration().screenWidthDp;
    }

    public boolean isTablet() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The Me section's name for missing location consent: its consent toggle shows, and Location, Place and Wifi dim. */
    public boolean isCompactLayout() {
        return isConsentDenied();
    }

    /** Screen, power and airplane-mode state, as the broadcasts report it. */
    public static class DeviceState {
        public boolean screenOn = true;
        public long screenOffMs;
        public long screenOnMs;
        public long userPresentMs;
        public boolean powerDisconnected = true;
        public boolean airplaneMode = false;
        public String lastScreenChange;
        /** Logs how the members section is shown and hidden (SectionToggleListener). */
        public boolean verboseLogging = false;

        public void onScreenChange(String change) {
            lastScreenChange = change;
        }

        public void onAirplaneModeChange(String change) {
            airplaneMode = "AirplaneMode_ON".equals(change);
        }
    }

    // ---- Services, permissions, consent and SMS ----

    /** The monitor service once it runs (it registers itself); null before. */
    public LevService_Monitor monitorService;
    /** Started by the alarm: it starts the monitor service when that is not running. */
    public ServiceMonitor serviceMonitor = new ServiceMonitor();
    /** Made at the start: it sets up the service, normal and sos notification channels. */
    public NotificationHelper notificationHelper;
    /** Consent to use this device's location. */
    public boolean locationConsent = true;
    private final Lev_ActionReceiver actionReceiver = new Lev_ActionReceiver();

    /** Asks the alarm for a check of the monitor service. */
    public class ServiceMonitor {
        /** Starts the monitor service if it is not running, or always when force is set. */
        public void check(boolean force) {
            if (monitorService != null && !force) {
                return;
            }
            try {
                startService(new Intent(Lev_ThisApplication.this, LevService_Monitor.class));
            } catch (Exception e) {
                // From Android 8 a background app may not start a service; the next alarm tries again.
                logError("Lev_ThisApplication.ServiceMonitor.check: ", e, null);
            }
        }
    }

    /** Registers Lev_ActionReceiver for the app's own broadcasts and the system ones it handles. */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(actionGroupUpdated);
        filter.addAction(actionEventLogUpdated);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    private PendingIntent alarmIntent() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(this, 0, new Intent(this, Lev_AlarmReceiver.class), flags);
    }

    /** Sets the repeating alarm that Lev_AlarmReceiver answers, every tmm.updateInterval seconds. */
    private void setAlarm() {
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) {
            return;
        }
        long intervalMs = Math.max(60L, tmm.updateInterval) * 1000L;
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMs, intervalMs, alarmIntent());
    }

    private void cancelAlarm() {
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            alarms.cancel(alarmIntent());
        }
    }

    /** The screen went off: the monitor's own updates stop and the alarm carries on. */
    public void stopScreenOnTasks() {
        if (monitorService != null) {
            monitorService.setActive(false);
        }
    }

    public void startScreenOffTasks() {
        setAlarm();
    }

    /**
     * Before the app exits: the run time is kept and, unless the app stays active after exit
     * (appState.newAppActive) or keepAlarm is set, the alarm is cancelled.
     */
    public void prepareExit(String tag, boolean keepAlarm) {
        try {
            logEvent(tag, "prepareExit", ACTION_CATEGORY);
            if (!appState.newAppActive && !keepAlarm) {
                cancelAlarm();
            }
        } catch (Exception e) {
            logError(tag, e, null);
        }
    }

    /** Opens the battery optimisation settings, where the user can exempt the app. */
    public void checkBatteryOptimisation(LocaleActivity owner) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || owner == null) {
            return;
        }
        if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
            owner.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }

    /**
     * True while the location permissions are missing; then, when ask is set, they are asked for
     * (request code 100).
     */
    public boolean needsPermissions(Resources resources, LocaleActivity activity, boolean ask) {
        String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean missing = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing = true;
            }
        }
        if (missing && ask && activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, 100);
        }
        return missing;
    }

    public boolean isConsentDenied() {
        return !locationConsent;
    }

    /** Stores the consent that the toggle shows; positions are followed only with it. */
    public void applyLocationConsent(ToggleButton toggle) {
        locationConsent = toggle.isChecked();
        sharedPreferences.edit().putBoolean("LocationConsent", locationConsent).commit();
        refreshOptionButton(toggle);
        if (locationSource != null) {
            if (locationConsent) locationSource.start();
            else locationSource.stop();
        }
    }

    /** Refresh needs the main activity, and is refused in read-only mode. */
    public boolean isRefreshAllowed() {
        return mainActivity != null && !readOnlyMode;
    }

    /** Sends a text message, in parts when it is long. */
    public void sendSms(PendingSave message) {
        try {
            SmsManager sms = SmsManager.getDefault();
            ArrayList<String> parts = sms.divideMessage(message.text);
            if (parts.size() > 1) {
                sms.sendMultipartTextMessage(message.phone, null, parts, null, null);
            } else {
                sms.sendTextMessage(message.phone, null, message.text, null, null);
            }
        } catch (Exception e) {
            logError("Lev_ThisApplication.sendSms: ", e, null);
        }
    }

    /** A text message waiting to be sent. */
    public class PendingSave {
        public final String phone;
        public final String text;

        public PendingSave(String phone, String text) {
            this.phone = phone;
            this.text = text;
        }
    }

    // ---- Locale and formatting ----

    /** The app's current locale; the formats below keep Locale.UK's digits and decimal points. */
    public Locale locale = Locale.getDefault();
    public Locale sqlLocale = Locale.UK;
    public Locale queryLocale = Locale.UK;
    public Locale stringFormat = Locale.UK;
    public Locale idFormat = Locale.UK;
    public Locale coordinateLocale = Locale.UK;
    public Locale urlFormat = Locale.UK;
    /** Texts for display follow the user's locale. */
    public Locale displayLocale = Locale.getDefault();
    public Locale formatLocale = displayLocale;
    public Locale countFormat = displayLocale;
    public Locale titleFormat = displayLocale;
    public Locale rowFormat = displayLocale;
    /** The locale LocaleHelper last set, as a whole and as language and country codes. */
    public Locale currentLocale = Locale.getDefault();
    public String languageCode = currentLocale.getLanguage();
    public String countryCode = currentLocale.getCountry();

    /**
     * LocaleHelper stores the chosen locale in these preferences; the fields above follow them.
     * The account follows the registration id that a registration stores.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener localeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if ("pref_language".equals(key) || "pref_country".equals(key)) {
                        readLocale(prefs);
                    }
                    if ("dbRegID".equals(key)) {
                        account.userId = prefs.getLong(key, 0L);
                    }
                }
            };

    private void readLocale(SharedPreferences prefs) {
        String language = prefs.getString("pref_language", currentLocale.getLanguage());
        String country = prefs.getString("pref_country", currentLocale.getCountry());
        locale = currentLocale = new Locale(language, country);
        languageCode = currentLocale.getLanguage();
        countryCode = currentLocale.getCountry();
        displayLocale = formatLocale = countFormat = titleFormat = rowFormat = currentLocale;
    }

    private boolean isMetric() {
        return isUnitsMetric || isUnitsKilometersPerHour || !(isUnitsMilesFeet || isUnitsMilesYards || isUnitsMilesMeters);
    }

    /** A distance in metres, in the units chosen; empty when there is none. */
    public String formatDistance(Resources resources, int metres) {
        if (metres <= 0) {
            return "";
        }
        if (isMetric() || isUnitsMilesMeters && metres < 1609) {
            return metres < 1000 ? String.format(locale, "%d m", metres)
                    : String.format(locale, "%.1f km", metres / 1000.0);
        }
        if (metres >= 1609) {
            return String.format(locale, "%.1f mi", metres / 1609.344);
        }
        return isUnitsMilesFeet ? String.format(locale, "%d ft", Math.round(metres / 0.3048))
                : String.format(locale, "%d yd", Math.round(metres / 0.9144));
    }

    /** The location accuracy through format ("%d%s": value, then unit). */
    public String formatAccuracy(Resources resources, String format, int metres) {
        if (isMetric() || isUnitsMilesMeters) {
            return String.format(locale, format, metres, "m");
        }
        return String.format(locale, format, (int) Math.round(metres / 0.3048), "ft");
    }

    /** An ETA: the clock time, then separator and the minutes from now. */
    public String formatEta(Resources resources, Long eta, String separator) {
        if (eta == null) {
            return "";
        }
        long minutes = (eta - System.currentTimeMillis()) / 60000L;
        return new java.text.SimpleDateFormat("HH:mm", displayLocale).format(new java.util.Date(eta))
                + separator + String.format(locale, "%+d min", minutes);
    }

    public String formatDetail(Resources resources, String detail) {
        return detail == null ? "" : detail.trim();
    }

    // ---- Help, about and version texts ----

    /** The help page to open, with its titles (passed on as HelpURL, HelpTitle, HelpSubTitle). */
    public String helpUrl;
    public String helpTitle;
    public String helpSubTitle;
    public String appLabel;
    public String versionText = "";
    public int buildNumber;
    public String buildText = "";

    private void readVersion() {
        appLabel = getApplicationInfo().loadLabel(getPackageManager()).toString();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText = info.versionName != null ? info.versionName : "";
            buildNumber = info.versionCode;
            buildText = Build.VERSION.RELEASE;
        } catch (PackageManager.NameNotFoundException e) {
            logError("Lev_ThisApplication.readVersion: ", e, null);
        }
    }

    // ---- Images and icons ----

    public ImageCatalog iconSet;
    public ImageCatalog imageCatalog;
    /** Icons by name: emojis, avatars, thumbnails, place and sensor icons. */
    public Icons icons;
    /** Photos: decoding, scaling, rotating and passing them on as Base64 text. */
    public ImageHelper imageHelper;

    /** Places a drawable, a drawable name or nothing in an avatar view. */
    public void loadAvatar(ImageView view, Object icon) {
        if (view == null) {
            return;
        }
        if (icon instanceof Drawable) {
            view.setImageDrawable((Drawable) icon);
        } else if (icon instanceof Bitmap) {
            view.setImageBitmap((Bitmap) icon);
        } else {
            view.setImageDrawable(icon == null ? null : icons.named(icon.toString(), 0));
        }
    }

    /** A plain round marker of one colour: the placeholder art of the icons below. */
    private Drawable marker(int colour) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(colour);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        shape.setSize(size, size);
        return shape;
    }

    /** A square bitmap of one colour with a short text in its middle. */
    private Bitmap textBitmap(String text, int colour, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawColor(colour);
        if (text != null && text.length() > 0) {
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(size * 0.45f);
            // A longer text is made smaller to fit the tile.
            float width = paint.measureText(text);
            if (width > size * 0.9f) paint.setTextSize(size * 0.45f * size * 0.9f / width);
            paint.setTextAlign(android.graphics.Paint.Align.CENTER);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        }
        return bitmap;
    }

    /** A colour picked from the text, so that the same name always gets the same colour. */
    private static int colourOf(String text) {
        float hue = ((text == null ? 0 : text.hashCode()) & 0x7fffffff) % 360;
        return Color.HSVToColor(new float[]{hue, 0.55f, 0.75f});
    }

    /**
     * The app's icons. A name is looked up among the drawables first; a name that has no drawable
     * gets a plain placeholder, a circle in a colour of its own.
     */
    public class Icons {
        public long DEFAULT_MEMBER_ID = 0L;
        public long defaultOwnerId = 0L;
        public long defaultPlaceId = 0L;
        public long activeGroupKey = 0L;
        public long regGroupId = 0L;
        public int defaultDialogStyle = 0;
        public int themeColour = Color.rgb(21, 101, 192);
        public int activeNameColor = Color.BLACK;
        public int inactiveNameColor = Color.GRAY;
        public BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        public Bitmap placeholder = textBitmap("?", Color.LTGRAY, 64);

        public String emojiCategoryGroup = "GROUP";
        public String emojiCategoryMine = "MINE";
        public String emojiCategoryTasks = "TASKS";
        public String emojiCategoryEvents = "EVENTS";
        public String emojiCategoryZoom = "ZOOM";
        public String taskIconCategory = "TASKICONS";
        public String defaultEmojiCategories = "GROUP,MINE";
        public String defaultThumbnailCategories = "members_icons1_people_members_icons2_object_members_icons3_vehicle_user_";
        public List<String> groupEmojis = Arrays.asList("emoji_smile", "emoji_heart", "emoji_thumbs_up", "emoji_star");
        public List<String> myEmojis = new ArrayList<>();
        public List<String> taskEmojis = Arrays.asList("emoji_pill", "emoji_alarm_clock", "emoji_question");
        public List<String> eventEmojis = Arrays.asList("emoji_alert", "emoji_check");
        public List<String> zoomEmojis = Arrays.asList("emoji_zoom_in", "emoji_zoom_out");
        public List<String> taskIcons = Arrays.asList("task_pill", "task_alarm", "task_question", "task_document");
        public List<String> peopleIcons = Arrays.asList("thumb_man", "thumb_woman", "thumb_child");
        public List<String> objectIcons = Arrays.asList("thumb_house", "thumb_phone", "thumb_bag");
        public List<String> vehicleIcons = Arrays.asList("thumb_car", "thumb_van", "thumb_bike");
        public List<String> userIcons = Arrays.asList("thumb_user_1", "thumb_user_2", "thumb_user_3");
        public String[] placeIconNames = {"map_geofence_32", "place_home", "place_work", "place_school"};

        public Drawable dialogIcon = marker(Color.rgb(21, 101, 192));
        public Drawable checkedIcon = marker(Color.rgb(46, 125, 50));
        public Drawable uncheckedIcon = marker(Color.GRAY);
        public Drawable alertIcon = marker(Color.RED);
        public Drawable eventIcon = marker(Color.rgb(21, 101, 192));
        public Drawable iconSensorOther = marker(Color.rgb(0, 131, 143));
        public Drawable iconSensor13 = marker(Color.rgb(0, 151, 167));
        public Drawable iconSensor23 = marker(Color.rgb(0, 172, 193));
        public Drawable iconSensor27 = marker(Color.rgb(38, 198, 218));
        public Drawable iconPrivateBattery = marker(Color.DKGRAY);
        public Drawable iconPrivateMotion = marker(Color.DKGRAY);
        public Drawable iconPrivateNet = marker(Color.DKGRAY);
        public Drawable iconPrivateScreen = marker(Color.DKGRAY);
        /** Battery levels from empty to full. */
        public Drawable[] batteryIcons = {marker(Color.RED), marker(Color.rgb(239, 108, 0)),
                marker(Color.rgb(249, 168, 37)), marker(Color.rgb(124, 179, 66)), marker(Color.rgb(46, 125, 50))};
        /** Activities: unknown, still, on foot, on a bicycle, in a vehicle, running, walking, tilting. */
        public Drawable[] motionIcons = {marker(Color.GRAY), marker(Color.rgb(84, 110, 122)),
                marker(Color.rgb(46, 125, 50)), marker(Color.rgb(0, 131, 143)), marker(Color.rgb(21, 101, 192)),
                marker(Color.rgb(239, 108, 0)), marker(Color.rgb(124, 179, 66)), marker(Color.rgb(106, 27, 154))};

        /** The drawable of that name, else the fallback resource, else a placeholder. */
        private Drawable named(String name, int fallbackId) {
            int id = name == null ? 0 : getResources().getIdentifier(name, "drawable", getPackageName());
            if (id == 0) {
                id = fallbackId;
            }
            if (id != 0) {
                return getResources().getDrawable(id, null);
            }
            return marker(colourOf(name));
        }

        public Drawable getDrawableById(int id) {
            return getResources().getDrawable(id, null);
        }

        public Drawable getEmojiIcon(String name) {
            return named(name, R.drawable.emoji_unknown_blue_pad_48);
        }

        public Drawable getEmojiIcon(String name, int fallbackId) {
            return named(name, fallbackId);
        }

        /** The tile behind an emoji. */
        public Drawable getEmojiTile(String name) {
            return named(name == null ? null : name + "_tile", R.drawable.emoji_blank_48);
        }

        /** The emoji as shown while its section is closed, and while it is open. */
        public Drawable getClosedIcon(String name) {
            return named(name, R.drawable.emoji_unknown_blue_pad_48);
        }

        public Drawable getOpenIcon(String name) {
            return named(name == null ? null : name + "_open", R.drawable.emoji_unknown_blue_pad_48);
        }

        public Drawable getPlaceIcon(String name) {
            return named(name, R.drawable.map_geofence_32);
        }

        /** The icon of a sensor type. */
        public Drawable getIcon(Long deviceType) {
            return deviceType == null ? iconSensorOther : named("sensor_" + deviceType, 0);
        }

        public Drawable getUsageIcon(String usage) {
            return named(usage == null ? null : "usage_" + usage.toLowerCase(Locale.UK), 0);
        }

        /**
         * A thumbnail as the thumbnail grid shows it (its image), or the fallback when there is none;
         * without an image a thumb_ name shows its word ("man" for thumb_man).
         */
        public Drawable getThumbnail(String name, Drawable fallback) {
            int id = name == null ? 0 : getResources().getIdentifier(name, "drawable", getPackageName());
            return id != 0 || fallback == null ? avatarFor(name, name != null && name.startsWith("thumb_")
                    ? name.substring(6) : initialsFor(name)) : fallback;
        }

        /** The first letters of up to two words of a name. */
        public String initialsFor(String name) {
            StringBuilder initials = new StringBuilder();
            if (name != null) {
                for (String word : name.trim().split("\\s+")) {
                    if (word.length() > 0 && initials.length() < 2) {
                        initials.append(Character.toUpperCase(word.charAt(0)));
                    }
                }
            }
            return initials.toString();
        }

        /** The icon name of a letter or digit tile for a name. */
        public String getAlphanumIcon(String name) {
            String initials = initialsFor(name);
            return "alphanum_" + (initials.length() > 0 ? initials.substring(0, 1).toLowerCase(Locale.UK) : "az09") + "_32";
        }

        public String getAvatarName(String name) {
            return getAlphanumIcon(name);
        }

        /** The avatar drawable of that name, or the one of the fallback name, or its letters (a thumbnail's word). */
        public BitmapDrawable getAvatarDrawable(String name, String fallbackName) {
            String use = name != null && getResources().getIdentifier(name, "drawable", getPackageName()) != 0 ? name : fallbackName;
            int id = use == null ? 0 : getResources().getIdentifier(use, "drawable", getPackageName());
            if (id != 0) {
                return new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), id));
            }
            return (BitmapDrawable) getThumbnail(name != null ? name : fallbackName, null);
        }

        /** An avatar: the drawable of the code when there is one, else a tile with the initials. */
        public BitmapDrawable avatarFor(String code, String initials) {
            int id = code == null ? 0 : getResources().getIdentifier(code, "drawable", getPackageName());
            if (id != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                if (bitmap != null) {
                    return new BitmapDrawable(getResources(), bitmap);
                }
            }
            return new BitmapDrawable(getResources(), textBitmap(initials, colourOf(initials), 64));
        }

        /** A tile with a label's initials, coloured by the label. */
        public Drawable textIcon(Object colour, String label, Object image, String style) {
            String initials = initialsFor(label);
            return new BitmapDrawable(getResources(), textBitmap(initials, colour instanceof Number
                    ? ((Number) colour).intValue() : colourOf(label), 64));
        }

        public BitmapDrawable getMemberIcon(TaskData.GroupStore.GroupMember member) {
            if (member == null) {
                return toDrawable(null);
            }
            return getAvatarDrawable(member.avatarName, member.iconName != null ? member.iconName : getAvatarName(member.name));
        }

        /** The backup icon name of a member type. */
        public String backupIconName(Long typeId) {
            return (typeId != null && typeId == 1L) ? "sensor_1" : "alphanum_az09_32";
        }

        public BitmapDrawable toDrawable(Bitmap bitmap) {
            return new BitmapDrawable(getResources(), bitmap != null ? bitmap : placeholder);
        }

        /** A photo stored as Base64 text. */
        public Bitmap loadPhoto(String photo) {
            return imageHelper.fromBase64(photo, 186, 186, placeholder);
        }

        /** An image by its id: a drawable name or Base64 text, scaled to the size. */
        public Bitmap loadImage(String imageId, int width, int height, Bitmap fallback) {
            int id = imageId == null ? 0 : getResources().getIdentifier(imageId, "drawable", getPackageName());
            Bitmap bitmap = id != 0 ? BitmapFactory.decodeResource(getResources(), id)
                    : imageHelper.fromBase64(imageId, width, height, fallback);
            return bitmap == null ? fallback : Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        /** An image file or content address, scaled to the size; null when it cannot be read. */
        public Bitmap loadBitmap(String url, int width, int height, BitmapFactory.Options options) {
            Bitmap bitmap = imageHelper.decodeBitmap(url, url == null ? null : Uri.parse(url), width, height, false);
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        /** A group icon made from a picked image. */
        public Drawable createGroupIcon(Bitmap image) {
            return new BitmapDrawable(getResources(), image != null ? image : placeholder);
        }
    }

    /** Photos for messages and tasks; the image editor reads and writes the edit fields. */
    public class ImageHelper {
        public long defaultPigeonHoleId = 0L;
        public int themeColour = Color.rgb(21, 101, 192);
        public String themeColourHex = "#1565C0";
        public int enabledTextColour = Color.BLACK;
        public int disabledTextColour = Color.GRAY;
        public int positiveButtonStyle = Color.rgb(46, 125, 50);
        public int neutralButtonStyle = Color.rgb(84, 110, 122);
        public Drawable copyButtonBackground = marker(Color.rgb(84, 110, 122));
        public Drawable closeIcon = marker(Color.rgb(198, 40, 40));
        public Bitmap placeholderBitmap = textBitmap("", Color.LTGRAY, 64);
        /** The photo and the painting that the image editor opens with, as Base64 text. */
        public String editImageString64;
        public String editPaintString64;

        /** Reads a photo from its file or its content address, scaled down to fit the size. */
        public Bitmap decodeBitmap(String path, Uri uri, int width, int height, boolean fit) {
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                decode(path, uri, bounds);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (fit && bounds.outWidth / (options.inSampleSize * 2) >= width
                        && bounds.outHeight / (options.inSampleSize * 2) >= height) {
                    options.inSampleSize *= 2;
                }
                return decode(path, uri, options);
            } catch (Exception e) {
                logError("Lev_ThisApplication.ImageHelper.decodeBitmap: ", e, null);
                return null;
            }
        }

        private Bitmap decode(String path, Uri uri, BitmapFactory.Options options) throws java.io.IOException {
            if (path != null && new File(path).exists()) {
                return BitmapFactory.decodeFile(path, options);
            }
            if (uri == null) {
                return null;
            }
            java.io.InputStream in = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }

        /** A bitmap as Base64 text of its JPEG; null stays null. */
        public String toBase64(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }

        /** Base64 text as a bitmap scaled to the size, or fallback when there is none. */
        public Bitmap fromBase64(String text, int width, int height, Bitmap fallback) {
            if (text == null || text.length() == 0) {
                return fallback;
            }
            try {
                byte[] bytes = Base64.decode(text, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                return bitmap == null ? fallback : Bitmap.createScaledBitmap(bitmap, width, height, true);
            } catch (IllegalArgumentException e) {
                return fallback;
            }
        }

        /** Turns the image shown a quarter turn, clockwise or back. */
        public void rotateImage(ImageView view, boolean clockwise) {
            Drawable drawable = view.getDrawable();
            if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
                return;
            }
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Matrix matrix = new Matrix();
            matrix.postRotate(clockwise ? 90 : -90);
            view.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }

        /** The file a new photo of that kind and key is saved in. */
        public String createPhotoPath(Long key, String kind) {
            File dir = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(), "photos");
            dir.mkdirs();
            return new File(dir, String.format(Locale.UK, "%s_%d.jpg", kind, key)).getAbsolutePath();
        }

        /** That file as a content Uri the camera app may write (the manifest's FileProvider). */
        public Uri createPhotoUri(Long key, String kind) {
            return FileProvider.getUriForFile(Lev_ThisApplication.this, getPackageName() + ".photos", new File(createPhotoPath(key, kind)));
        }

        /** Who acted on a task: the actor's image, else a tile with the name's initials. */
        public Drawable getActorDrawable(String image, String name, Long colour, String style) {
            Bitmap bitmap = fromBase64(image, 64, 64, null);
            if (bitmap == null) {
                bitmap = textBitmap(icons.initialsFor(name), colour != null ? colourFor(colour) : colourOf(name), 64);
            }
            return new BitmapDrawable(getResources(), bitmap);
        }

        /** The icon of a message's member or group. */
        public BitmapDrawable getSessionIcon(GroupItem session) {
            return icons.getMemberIcon(session == null ? null : session.member);
        }
    }

    // ---- UI styling: toggles, buttons, drawables and colours ----

    public Styles styles;
    /** The text colour of a refresh toggle that is on. */
    public int highlightColor = Color.rgb(21, 101, 192);

    /** Colours and backgrounds of dialogs, toggles and places. */
    public class Styles {
        public int toggleOn = Color.rgb(21, 101, 192);
        public int toggleOff = Color.GRAY;
        public int textColour = Color.BLACK;
        public int highlightTextColour = Color.rgb(21, 101, 192);
        public int activeTextColor = Color.BLACK;
        public int inactiveTextColor = Color.GRAY;
        public Drawable placeToggleBackground = marker(Color.rgb(106, 27, 154));
        public Drawable positiveButtonBackground = marker(Color.rgb(46, 125, 50));
        public Drawable negativeButtonBackground = marker(Color.rgb(198, 40, 40));
        public Drawable neutralButtonBackground = marker(Color.rgb(84, 110, 122));
        public Drawable iconBackground = marker(Color.LTGRAY);
        /** One marker per place colour. */
        public Drawable[] colorDrawables = {marker(Color.rgb(21, 101, 192)), marker(Color.rgb(46, 125, 50)),
                marker(Color.rgb(198, 40, 40)), marker(Color.rgb(249, 168, 37)), marker(Color.rgb(106, 27, 154))};
    }

    /** Shows a toggle's state: bold in the "on" colour when checked, plain grey when not. */
    public void refreshOptionButton(ToggleButton toggle) {
        if (toggle == null) {
            return;
        }
        boolean on = toggle.isChecked();
        toggle.setTextColor(on ? styles.toggleOn : styles.toggleOff);
        toggle.setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** The same text whether the toggle is on or off. */
    public void setToggleText(ToggleButton toggle, String text) {
        toggle.setTextOn(text);
        toggle.setTextOff(text);
        toggle.setText(text);
    }

    /** Puts drawable at the start of a text, keeping its other compound drawables. */
    public void replaceStartDrawable(TextView view, Drawable drawable) {
        Drawable[] current = view.getCompoundDrawablesRelative();
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, current[1], current[2], current[3]);
    }

    public void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** A place button shows its place icon at its start. */
    public void setButtonState(ToggleButton button, String placeIcon) {
        replaceStartDrawable(button, icons.getPlaceIcon(placeIcon));
    }

    /** The colour behind a button or a colour swatch. */
    public void styleButton(View view, int colour) {
        view.setBackgroundColor(colour);
    }

    public void styleButton(View view, Drawable background) {
        view.setBackground(background);
    }

    public void styleLabel(TextView view, int colour) {
        view.setTextColor(colour);
    }

    /** The colour of a colour index: the place colours in turn. */
    public int colourFor(Long colourIndex) {
        int[] colours = {Color.rgb(21, 101, 192), Color.rgb(46, 125, 50), Color.rgb(198, 40, 40),
                Color.rgb(249, 168, 37), Color.rgb(106, 27, 154), Color.rgb(0, 131, 143)};
        int index = colourIndex == null ? 0 : (int) (Math.abs(colourIndex) % colours.length);
        return colours[index];
    }

    /** The colour of a time by its age: green within 15 minutes, orange within a day, then grey. */
    public int getAgeColor(Long time) {
        if (time == null || time <= 0) {
            return Color.GRAY;
        }
        long age = System.currentTimeMillis() - time;
        if (age < 15 * 60000L) {
            return Color.rgb(46, 125, 50);
        }
        return age < 86400000L ? Color.rgb(239, 108, 0) : Color.GRAY;
    }

    // ---- Feature switches, editions and modes ----

    /** This build is the group edition. */
    public boolean groupEdition = true;
    public boolean professionalEdition = false;
    public boolean businessEdition = false;
    public boolean familyEdition = false;
    public boolean careEdition = false;
    public boolean trackerEdition = false;
    public boolean isTestPhase = false;
    public boolean isPaying = false;
    public boolean readOnlyMode = false;
    public boolean restrictedMode = false;
    public boolean guestMode = false;
    public boolean simpleMode = false;
    public boolean singleUserMode = false;
    public boolean staffMode = false;
    public boolean trackerMode = false;
    public boolean vehicleMode = false;
    public boolean placeMode = false;
    public boolean nowMode = true;
    public boolean showCounts = true;
    public boolean shortTaskTitles = false;
    public boolean showLinksSection = true;
    public boolean showRoles = true;
    public boolean showUsers = true;
    public boolean useAllUsers = false;
    public boolean isUserMode = false;
    public boolean userMode = false;
    public boolean usersMode = false;
    public boolean isMemberMode = true;
    public boolean useUserTerms = false;
    public boolean useUserLabels = false;
    public boolean userTerminology = false;
    public boolean useDriverRole = false;
    public boolean useDriverRoles = false;
    public boolean driverMode = false;
    public boolean statusMode = true;
    public boolean isStatusMode = true;
    public boolean myStatusMode = true;
    public boolean useStatusLabel = false;
    public boolean useAlternateOrder = false;
    public boolean ascending = true;
    public boolean preferHeartbeat = true;
    public boolean journeysEnabled = true;
    public boolean sensorsEnabled = true;
    public boolean smsFeatureEnabled = true;
    public boolean taskPresetsEnabled = true;
    public boolean hidePhotos = false;
    public boolean highResPhotos = false;
    public boolean highResolution = false;
    public boolean skipDeviceName = false;
    public boolean useMetricSpeed = true;
    public boolean isUnitsKilometersPerHour = true;
    public boolean isUnitsMilesPerHour = false;
    public boolean isUnitsMetric = true;
    public boolean isUnitsMilesMeters = false;
    public boolean isUnitsMilesYards = false;
    public boolean isUnitsMilesFeet = false;
    public boolean isUnitsCelsius = true;
    public boolean isUnitsFahrenheit = false;

    // ---- Static helpers ----

    /** The default of a number field that has none. */
    public static Double defaultDouble = 0.0;

    /** True when value has any bit of mask. */
    public static boolean hasBit(long value, long mask) {
        return (value & mask) != 0;
    }

    /** value with the bits of mask cleared. */
    public static long clearFlags(long value, long mask) {
        return value & ~mask;
    }

    // ---- The member shown on a tile: its row and its tracking state ----

    /**
     * One member of a group as a page shows it: the member row and what the tracking reports
     * (location, heartbeat, battery, network, motion, places). An inner class: app.new GroupItem().
     */
    public class GroupItem {
        public TaskData.GroupStore.GroupMember member;
        public TaskData.GroupStore.GroupMember memberRecord;
        public Long id;
        public Long userId;
        public Long memberId;
        public Long memberKey;
        public Long groupId;
        public Long groupKey;
        public Long accountId;
        public String deviceKey;
        public String label = "";
        public String deviceName;
        public String imei;
        public boolean isMe;
        public boolean isOwner;
        public boolean isDriver;
        public boolean isLeader;
        public boolean isBroadcast;
        public boolean visible = true;
        public Object task;
        public Object data;
        public Object device;
        public Object alertInfo;
        /** The invite code (six digits) and when it expires, while the member is only invited. */
        public Integer inviteCode;
        public Long inviteExpiry;
        public Long heartbeatTime;
        public Long lastCommsTime;
        public LocationInfo location;
        public LocationInfo lastLocation;
        public LocationInfo lastFix;
        public data.AppLogger.SensorSummary.SensorReading battery = new data.AppLogger.SensorSummary.SensorReading();
        public NetworkInfo network = new NetworkInfo();
        public MotionInfo motion = new MotionInfo();
        public MotionLabels motionLabels = new MotionLabels();
        public PlaceInfo entryPlace = new PlaceInfo();
        public PlaceInfo exitPlace = new PlaceInfo();
        public PlaceInfo gotoPlace = new PlaceInfo();
        public StatusInfo status = new StatusInfo();
        public ContactInfo contact = new ContactInfo();
        public MarkerSet markerSet = new MarkerSet();
        public MarkerHelper markerHelper = new MarkerHelper();
        public Long lastTime;
        public Integer lastCount;
        public Integer count;
        public Integer total;
        public Integer peak;

        /** Fills the item from a member row, for a page. */
        public void load(PageFragment page, TaskData.GroupStore.GroupMember row) {
            // The row is also the item's data: the messaging section writes to a member with data.
            member = row;
            data = row;
            if (row == null) {
                return;
            }
            // The tile renderers fill in their own copy (a contact key made from the name, a zero
            // last seen), so what rendering makes stays out of the row that the editor saves.
            memberRecord = row.copy();
            id = row.memberId != null ? row.memberId : row.key;
            userId = row.userId;
            memberId = row.memberId;
            // The member as the group store looks it up (findMember): its member id.
            memberKey = row.memberId;
            groupId = row.groupId;
            groupKey = row.groupKey;
            label = row.label != null ? row.label : row.name != null ? row.name : "";
            deviceName = row.name;
            // A member with a registration is a device (its tile shows its live status).
            device = row.userId != null ? row : null;
            isMe = row.userId != null && row.userId.equals(account.userId);
            // This device's own item carries this device's key (the server sends no device's
            // key), and its id is the one that this device's counters follow.
            deviceKey = isMe ? selfLog.deviceKey : row.securityKey;
            if (isMe) analytics.currentId = id;
            isOwner = row.ownerId != null && row.ownerId != 0;
            // Only a device drives: contacts, web entries, invites and sensors have no registration.
            isDriver = device != null && (row.permissions == null || (row.permissions & 1L) == 0);
            isLeader = row.roleFlags != null && (row.roleFlags & 1L) != 0;
            isBroadcast = row.broadcast != null && row.broadcast.length() > 0;
            heartbeatTime = row.lastActiveMillis != null ? row.lastActiveMillis : row.lastSeen;
            lastCommsTime = row.lastSeen;
            status.emoji = row.emoji;
            status.colourIndex = row.colourIndex;
            contact.supportEmail = row.email;
            // Every member has a location entry (the member tiles read it); it has a time and is
            // the last location when the row holds a position. lastFix stays unset: the own row's
            // lastFix keeps the page's default tiles on (DialogFactory.renderContactIcon).
            location = new LocationInfo();
            if (row.latitude != null && row.longitude != null) {
                location.time = row.lastSeen;
                lastLocation = location;
                // How far another member is from this phone's last fix, in the units chosen: the
                // detail that the member tiles and the member picker show.
                float[] metres = new float[1];
                LocationFix fix = Lev_ThisApplication.this.lastLocation;
                if (fix != null && !isMe) {
                    android.location.Location.distanceBetween(fix.latitude, fix.longitude, row.latitude, row.longitude, metres);
                    row.detail = formatDistance(getResources(), Math.round(metres[0]));
                }
            }
            entryPlace.name = row.placeLabel;
            entryPlace.time = row.lastSeen;
            inviteCode = row.inviteCode == null ? null : Integer.valueOf(row.inviteCode.intValue());
            inviteExpiry = row.inviteExpiry;
        }

        /** A reported location: when, how exact, and whether the device is parked or moving. */
        public class LocationInfo {
            public Long time;
            public Double accuracy;
            public Double speed;
            public Boolean isParked;
            public Long parkedSince;

            /** The age of the fix: "5 min ago" (or "5m" when compact), or the clock time. */
            public String getAgeText(boolean timeAgo, boolean compact) {
                return ageText(time, timeAgo, compact);
            }
        }

        public class NetworkInfo {
            public String networkName = "";
            public String operatorName = "";
            public int type;
            public String[] typeNames = {"", "Wi-Fi", "Mobile"};
        }

        /** What the motion sensor reported last. */
        public class MotionInfo {
            public boolean isAvailable;
            public boolean isUnknown = true;
            public boolean isStill;
            public int activityType;
            public String unknownText = "Unknown motion\n";
            public String stateText = "";
            public String detailText = "";
            public Long sinceTime;
            public Long updateTime;
        }

        public class MotionLabels {
            public String getLabel(int activityType) {
                String[] labels = {"Unknown", "Still", "On foot", "Cycling", "In a vehicle", "Running", "Walking", "Tilting"};
                return activityType >= 0 && activityType < labels.length ? labels[activityType] : labels[0];
            }
        }

        /** A place the member entered, left or is going to, and when. */
        public class PlaceInfo {
            public String name;
            public Long time;

            public String describe(boolean timeAgo, boolean compact) {
                if (name == null) {
                    return "";
                }
                String when = ageText(time, timeAgo, compact);
                return compact ? name : name + (when.length() > 0 ? "\n" + when : "");
            }

            public String describeGoto(boolean timeAgo, boolean compact, Resources resources) {
                return describe(timeAgo, compact);
            }
        }

        public class StatusInfo {
            public String emoji;
            public Long colourIndex;
        }

        public class ContactInfo {
            public String supportEmail;
        }

        public class MarkerSet {
            public Long id;
            public String label = "";
        }

        /** Keeps the map marker this item shows. */
        public class MarkerHelper {
            public Long attachedId;

            public void attach(Long markerId) {
                attachedId = markerId;
            }
        }
    }

    /** "x min ago" ("xm" when compact) when timeAgo is set, else the clock time; empty without a time. */
    private String ageText(Long time, boolean timeAgo, boolean compact) {
        if (time == null || time <= 0) {
            return "";
        }
        if (!timeAgo) {
            return new java.text.SimpleDateFormat(compact ? "HH:mm" : "dd MMM HH:mm", displayLocale).format(new java.util.Date(time));
        }
        long minutes = Math.max(0L, (System.currentTimeMillis() - time) / 60000L);
        if (minutes < 60) {
            return compact ? minutes + "m" : minutes + " min ago";
        }
        long hours = minutes / 60;
        if (hours < 48) {
            return compact ? hours + "h" : hours + " h ago";
        }
        return compact ? hours / 24 + "d" : hours / 24 + " days ago";
    }

    // ---- Start ----

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        appContext = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        readLocale(sharedPreferences);
        sharedPreferences.registerOnSharedPreferenceChangeListener(localeListener);
        updateDisplayMetrics();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        bluetoothSettings.enabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        appState = new RunState();
        styles = new Styles();
        icons = new Icons();
        imageHelper = new ImageHelper();
        readPreferences();
        readVersion();
        preferences = new AppPreferences(this);
        settings = new Lev_ConfigSettings(this);
        // The exit dialog's lock needs the PIN that unlocks the start screen.
        settings.lockEnabled = registration.pinEnabled;
        imageCatalog = new ImageCatalog(this);
        iconSet = imageCatalog;
        connectionSettings = new ChartDataLoader.Settings(this);
        deviceInfo.deviceId = connectionSettings.regId;
        account.userId = connectionSettings.regId;
        deviceInfo.aduid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        selfLog = new GroupItem();
        selfLog.deviceKey = connectionSettings.deviceKey != null ? connectionSettings.deviceKey : deviceInfo.aduid;
        selfLog.deviceKey = selfLog.deviceKey != null ? selfLog.deviceKey : "";
        memberFilter = selfLog;
        loadData(this);
        taskTemplates = new TaskHelper(this);
        binder = taskTemplates;
        actionGroupUpdated = getPackageName() + ".GROUP_UPDATED";
        actionEventLogUpdated = getPackageName() + ".EVENTLOG_UPDATED";
        registerActivityLifecycleCallbacks(activityTracker);
        notificationHelper = new NotificationHelper(this, this);
        registerActionReceiver();
        setAlarm();
        serviceMonitor.check(false);
        // Positions are followed from the start, when the location permission and consent allow.
        locationSource = positionTracker = new LocationSource(this);
        locationSource.start();
    }
}
