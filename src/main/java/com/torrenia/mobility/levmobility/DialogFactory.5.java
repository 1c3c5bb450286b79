package com.torrenia.mobility.levmobility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.gridlayout.widget.GridLayout;

import app.ui.LogoHeader;
import com.torrenia.mobility.blue_maestro.devices.BMDevice;
import com.torrenia.mobility.grouptracker.R;
import util.AppPreferences;
import util.Positioning.Readings.LocationFix;
import util.ScanTimer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the layouts and sections of the main screen. sharedGroupItem is static, so every instance
 * sees the same value.
 */
public class DialogFactory {
    public static Lev_ThisApplication.GroupItem sharedGroupItem;
    public final Context context;
    public final AppPreferences clock;
    public final Lev_ThisApplication app;
    public final Resources resources;
    public LinearLayout headerLayout;
    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    public LinearLayout footerLayout;
    public PageFragment mainScreen;
    public Lev_ThisApplication.GroupItem appState;
    public MemberSection sectionA;
    public SensorSection locationItem;
    public PatientsSection patientsSection;
    public ContactsSection bikeTile;
    public PlacesSection deviceSection;
    public LogoHeader dataSource;
    public MapSection sectionI;
    public FavouritesSection alertItem;
    public GroupSettingsSection sectionT;
    public GroupMenuSection actionItem;
    public GroupLinksSection personalTabToggle;
    public GroupInviteSection logSection;
    public ExtraSection extraSection;
    public DeviceItemView sectionL;
    public BlankGroupSection footerItem;
    public View rootView;
    public int cellHeight;
    public int cellWidth;
    public int columnCount;
    public int cellHeight2;
    public int cellWidth2;
    public SettingsSection sectionS;

    /**
     * Defaults for every section: collapsed, hidden, disabled, with an empty title and no icon.
     */
    public static class SectionBase {
        public LevActivity_Main.PageState activity;
        public boolean expanded;
        public String title;
        public Drawable icon;
        public boolean visible;
        public boolean enabled;

        public SectionBase() {
            this.expanded = false;
            this.title = "";
            this.icon = null;
            this.visible = false;
            this.enabled = false;
        }
    }

    /**
     * Section that scans for BLE sensors, lists what it finds and keeps a log of scan events. The
     * six tab toggles pick which panel is shown.
     */
    public class SensorSection extends SectionBase {

        public BluetoothScanner bluetoothHelper;
        public boolean scanning;
        public int columnIndex = 0;
        public int rowIndex = 0;
        public int packageIndex = 0;
        public ScanTimer scanSession = null;
        /**
         * Timer tick that ends a running scan. Errors are logged here so the callback never throws
         * onto the Handler's thread.
         */
        public final Runnable tmrScanOnTickT = new Runnable() {
            @Override
            public void run() {
                String TAG = String.format(app.locale, "%s.tmrScanOnTick.run: ", "MemberIconsGrid");
                try {
                    scanLeDevice(false);
                } catch (Exception x) {
                    app.logError(TAG, x, null);
                }
            }
        };
        public ScanCallback scanCallback = null;
        public BluetoothAdapter.LeScanCallback leScanCallback = null;
        public ViewGroup sectionView;
        public LinearLayout headerLayout;
        public LinearLayout contentLayout;
        public GridLayout sectionGrid;
        public GridLayout sensorGrid;
        public GridLayout deviceGrid;
        public RelativeLayout footerLayout;
        public TextView sensorsHeaderClosedText;
        public TextView sensorsHeaderOpenText;
        public TextView logView;
        public String logText;
        public final LinearLayout deviceList;
        public ToggleButton scanToggle;
        public ToggleButton clearToggle;
        public final LinearLayout layoutTabM;
        public TextView scanListInfo;
        public final LinearLayout fixedTab;
        public final LinearLayout layoutTabO;
        public final LinearLayout layoutTabP;
        public final LinearLayout layoutTabQ;
        public final LinearLayout layoutTabR2;
        public final ToggleButton scanTabToggle;
        public final ToggleButton fixedTabToggle;
        public final ToggleButton personalTabToggle;
        public final ToggleButton packageTabToggle;
        public final ToggleButton tabToggleQ;
        public final ToggleButton tabToggleR;
        public List<android.bluetooth.BluetoothDevice> devices;

        /**
         * Adds or updates the list item of a device found while scanning.
         *
         * @param device     the BluetoothDevice that was discovered
         * @param _manufData the BMDevice sensor data associated with the device, or null
         * @param deviceView an existing list item to update, or null to inflate and add a new one
         * @return the list item of the device
         */
        public final ViewGroup addDeviceUI(BluetoothDevice device, BMDevice _manufData, ViewGroup deviceView) {
            // Builds the "Found n devices" status from devices.size(), so the list must be updated
            // before this is called. For example, 3 devices while scanning gives "Found 3 devices
            // : Scanning..", and 1 device when idle gives "Found 1 device ".
            String TAG = String.format(app.locale, "%s.addDeviceUI: ", "MemberIconsGrid");
            ViewGroup itemView = null;
            try {
                int itemCount = devices.size();
                scanListInfo.setText(String.format(app.locale, "Found %d device%s %s", itemCount,
                        itemCount == 1 ? "" : "s", (scanning) ? ": Scanning.." : ""));
                // A null deviceView means a new row is inflated, and that row is appended to
                // deviceList at the end of this method. A reused row is only rebound, because
                // adding a view that already has a parent throws.
                if (deviceView == null) {
                    itemView = (ViewGroup) LayoutInflater.from(context).inflate(com.torrenia.mobility.grouptracker.R.layout.list_item_sensor, null);
                } else {
                    itemView = deviceView;
                }
                // Without sensor data the row is left unbound, but a new row is still added to the
                // list.
                if (_manufData != null) {
                    appendLog(String.format(app.locale, "V%d '%s' rssi = %d", _manufData.getVersion(), _manufData.getAddress(), _manufData.getRSSI()));
                    TextView jsonView = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.tvJSON);
                    TextView tvHeader2 = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.tvAddToGroup);
                    TextView tvHeader3 = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.tvGroupLabel);
                    TextView tvHeader4 = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.tvDeviceUsage);
                    _manufData.fromJSON(_manufData.toJSON());


                    _manufData.updateDeviceListItem(mainScreen, itemView);
                    tvHeader2.setVisibility(View.GONE);

                    tvHeader3.setVisibility(View.GONE);

                    LinearLayout llDeviceListItem = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.llDeviceListItem);
                    // The rows carry their state in tags: this one holds the address,
                    // rlDeviceListItem holds the BluetoothDevice, and tvHeader3 holds the matching
                    // group member or null. The click handler reads these tags back.
                    llDeviceListItem.setTag(device.getAddress());
                    String deviceList_ = (String) llDeviceListItem.getTag();

                    TextView dlr_ = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.tvSensorLocation);
                    // Matches on the current group key plus the full sensor ID. The same sensor
                    // can therefore be a member in one group and unknown in another.
                    TaskData.GroupStore.GroupMember gm = app.filePersister.groupStore.findBySensor(mainScreen.groupSession.groupKey, _manufData.getFullSensorID());
                    // Set on every bind, including null. A reused row must not keep the member of
                    // the device it showed before.
                    tvHeader3.setTag(gm);
                    if ((gm != null)) {
                        tvHeader2.setVisibility(View.GONE);
                        tvHeader3.setVisibility(View.VISIBLE);
                        tvHeader3.setText(gm.name);
                        dlr_.setVisibility(View.VISIBLE);
                        // Six decimals in coordinateLocale, for example "51.500000, -0.120000 @"
                        // followed by the last-seen stamp.
                        dlr_.setText(String.format(app.coordinateLocale, "%.06f, %.06f @%s", gm.latitude, gm.longitude, clock.formatTimestamp(gm.lastSeen, "?????")));
                        dlr_.setTextColor(app.getAgeColor(gm.lastSeen));
                        Drawable sensorIcon = app.iconProvider.getIcon(gm.deviceType);
                        app.setIcon(tvHeader4, sensorIcon);
                    } else {
                        dlr_.setVisibility(View.GONE);
                        tvHeader3.setVisibility(View.GONE);
                        // The "add to group" label only appears when the page allows adding.
                        tvHeader2.setVisibility(activity.canAddToGroup ? View.VISIBLE : View.GONE);
                    }
                    RelativeLayout rlDeviceListItem = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.rlDeviceListItem);
                    rlDeviceListItem.setTag(device);
                    // A tap opens the tracker for a known member. For an unknown sensor it creates
                    // a member entry, but only when adding is allowed.
                    rlDeviceListItem.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onClick(View v) {
                            String TAG = String.format(app.locale, "%s.rlDeviceListItem.onClick: ", "MemberIconsGrid");
                            try {
                                jsonView.setVisibility(View.GONE);
                                BluetoothDevice device = (BluetoothDevice) v.getTag();
                                refreshScanState(SensorSection.this);
                                if (tvHeader3.getTag() == null) {
                                    if (activity.canAddToGroup) {
                                        DialogFactory outerInstance = outerDialogFactory();
                                        TaskData.GroupStore gsFilePersist = outerInstance.app.filePersister.groupStore;
                                        Lev_ThisApplication.GroupItem state__ = outerInstance.appState;
                                        // The new entry starts from the current user's member
                                        // record. The sensor fields below then overwrite its
                                        // identity.
                                        TaskData.GroupStore.GroupMember member__ = gsFilePersist.findMember(outerInstance.mainScreen.groupSession.memberKey);
                                        Lev_ThisApplication.GroupItem group_item_ = outerDialogFactory().createTrackingData(member__);
                                        group_item_.member.sensorAddress = _manufData.getAddress();
                                        group_item_.member.fullSensorId = _manufData.getFullSensorID();
                                        group_item_.member.sensorId = _manufData.getSensorID();
                                        // Sensor entries always get deviceType 1. The row icon
                                        // above is looked up from this field.
                                        group_item_.member.deviceType = (long) 1;
                                        group_item_.member.sensorVersion = _manufData.getVersion();
                                        group_item_.member.sensorJson = _manufData.toJSON();
                                        group_item_.member.sensorTimestamp = _manufData.TimestampUTC_ms;
                                        LocationSource locMgr_ = app.locationSource;
                                        Double loc_lat = null;
                                        Double loc_log = null;
                                        // The newer of cachedFix and lastFix wins, and on equal
                                        // times lastFix wins. If there is no location source or no
                                        // lastFix, latitude and longitude stay null, even when
                                        // cachedFix exists.
                                        if ((locMgr_ != null) && (locMgr_.lastFix != null)) {
                                            LocationFix locFix = app.locationSource.lastFix;
                                            if (app.cachedFix != null) {
                                                locFix = ((app.cachedFix.timeMillis > app.locationSource.lastFix.timeMillis) ? app.cachedFix : app.locationSource.lastFix);
                                            }
                                            loc_lat = locFix.latitude;
                                            loc_log = locFix.longitude;
                                        }
                                        group_item_.member.latitude = loc_lat;
                                        group_item_.member.longitude = loc_log;
                                        group_item_.member.name = _manufData.getName();
                                        group_item_.member.address = _manufData.getAddress();
                                        // The firmware version picks the colour: 13, 23 and 27
                                        // each get their own icon, and any other version gets
                                        // grey. The list icon and the map marker always use the
                                        // same name.
                                        switch (_manufData.getVersion()) {
                                            case 13:
                                                group_item_.member.iconName = "sensor_red_32";
                                                group_item_.member.markerIconName = "sensor_red_32";
                                                break;
                                            case 23:
                                                group_item_.member.iconName = "sensor_blue_32";
                                                group_item_.member.markerIconName = "sensor_blue_32";
                                                break;
                                            case 27:
                                                group_item_.member.iconName = "sensor_purple_32";
                                                group_item_.member.markerIconName = "sensor_purple_32";
                                                break;
                                            default:
                                                group_item_.member.iconName = "sensor_grey_32";
                                                group_item_.member.markerIconName = "sensor_grey_32";
                                                break;
                                        }
                                        new AppHelper(mainScreen, group_item_, 5);
                                    }
                                } else {
                                    TaskData.GroupStore.GroupMember member = (TaskData.GroupStore.GroupMember) tvHeader3.getTag();
                                    Lev_ThisApplication.GroupItem state_ = outerDialogFactory().createTrackingData(member);
                                    OrientationTracker orientationTracker = new OrientationTracker(mainScreen, state_);
                                    orientationTracker.show(false);
                                }
                                // Runs on both paths, and also when adding is not allowed. It
                                // simulates a tap, so the toggle flips and its click listener
                                // runs.
                                clearToggle.performClick();
                            } catch (Exception x) {
                                app.logError(TAG, x, null);
                            }
                        }
                    });
                    // Toggles the raw JSON view. Returning true consumes the event, so a long
                    // press does not also fire the tap handler.
                    rlDeviceListItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public boolean onLongClick(View v) {
                            String TAG = String.format(app.locale, "%s.rlDeviceListItem.onLongClick: ", "MemberIconsGrid");
                            jsonView.setVisibility(jsonView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            refreshScanState(SensorSection.this);
                            BluetoothDevice device = (BluetoothDevice) v.getTag();
                            return true;
                        }
                    });
                }
                if (deviceView == null) {
                    deviceList.addView(itemView);
                }
            } catch (Exception x) {
                app.logError(TAG, x, null);
            }
            return itemView;
        }

        public void openSection() {
            String TAG = String.format("%s.GroupSectionSensors.openSection: ", "MemberIconsGrid");
            // With an expired subscription, the default sections are drawn instead, and the
            // scanner is neither created nor started. An expiry equal to now still counts as
            // valid.
            if (activity.subscription.expiresAt < clock.now()) {
                renderDefaultSections();
                return;
            }

            // Created on first open and reused afterwards.
            if (bluetoothHelper == null) {
                bluetoothHelper = new BluetoothScanner(app);
            }
            headerLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            setViewWidth(headerLayout, ViewGroup.LayoutParams.MATCH_PARENT);
            setViewHeight(headerLayout, ViewGroup.LayoutParams.WRAP_CONTENT);
            expanded = true;
            activity.screen.setSectionOpen(true);
            activity.screen.refreshLayout();
            updateSectionVisibility();
            headerLayout.invalidate();
            // A scan starts automatically only when the scan tab is the one selected and no scan
            // is running.
            if (!this.scanning) {
                if (scanTabToggle.isChecked()) {
                    TAG = TAG + ".BLE_scanning_ON: ";
                    if (!this.scanning) {
                        scanLeDevice(true);
                    }
                }
            }

        }

        public void appendLog(String text) {
            // The newest entry goes first. The 4000-character cap cuts from the end, so the oldest
            // lines go, possibly mid-line.
            logText = String.format("[%s] %s\n%s", clock.formatTime(clock.now(), "HH:mm:ss.SSS"), text, logText);
            if (logText.length() > 4000) logText = logText.substring(0, 4000);
            logView.setText(logText);
        }

        /**
         * Starts or stops the BLE scan for sensors. Needs the BLUETOOTH_ADMIN permission;
         * a started scan is stopped again by the scan timer.
         */
        @SuppressLint("MissingPermission")
        public final void scanLeDevice(final boolean scan) {
            String TAG = String.format("%s.scanLeDevice: ", "MemberIconsGrid");

            // Without this permission nothing is started or stopped. The scanning flag keeps its
            // value, and only the timer is stopped.
            boolean scanState = (compat.ColorHelper.checkSelfPermission(app.getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED);
            if (scanState) {

                if (scan) {
                    // The flag is set before any start attempt and stays true whichever branch
                    // runs below. The toggle and status show scanning even if no scanner was
                    // available.
                    scanning = true;
                    if (Build.VERSION.SDK_INT >= 21) {
                        try {
                            final List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
                            final ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();

                            // The filter keys on manufacturer ID 307. Only advertisements carrying
                            // manufacturer data with that ID reach scanCallback.
                            scanFilterBuilder.setManufacturerData(307, new byte[0]);
                            scanFilters.add(scanFilterBuilder.build());
                            final ScanSettings.Builder settingsBuilder;
                            if (Build.VERSION.SDK_INT >= 23) {
                                // Low-latency mode, every match reported, aggressive matching, one
                                // advertisement per match. These callback and match options only
                                // exist from API 23.
                                settingsBuilder = new ScanSettings.Builder().setScanMode(2).setCallbackType(1).setMatchMode(1).setNumOfMatches(1);
                            } else {
                                settingsBuilder = new ScanSettings.Builder().setScanMode(2);
                            }
                            // A delay of 0 delivers each result at once instead of in batches.
                            final ScanSettings scanSettings = settingsBuilder.setReportDelay(0L).build();
                            if (bluetoothHelper != null && bluetoothHelper.leScanner != null) {
                                bluetoothHelper.leScanner.startScan(scanFilters, scanSettings, scanCallback);
                            }
                        } catch (Exception x) {
                            // the error is dropped
                            x.getMessage();
                            synchronized (clock) {
                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= 18) {
                        if (null != bluetoothHelper && null != bluetoothHelper.adapter)
                            bluetoothHelper.adapter.startLeScan(leScanCallback);
                    }
                    scanToggle.setChecked(scanning);
                    int itemCount = devices.size();
                    scanListInfo.setText(String.format(app.locale, "Found %d device%s %s", itemCount,
                            itemCount == 1 ? "" : "s", (scanning) ? ": Scanning.." : ""));
                    if (scanning) {
                        appendLog(resources.getString(R.string.sensors_scanning_started));
                        // An existing timer is restarted. Otherwise a new one is built whose tick
                        // calls scanLeDevice(false), so every started scan ends after the interval
                        // given to ScanTimer.
                        if (scanSession != null) {//reset condition
                            scanSession.start();
                        } else {
                            if (scanSession != null) {
                                scanSession.stop();
                            }
                            scanSession = null;
                            scanSession = new ScanTimer(new Handler(), tmrScanOnTickT, 50000);
                            scanSession.start();
                        }
                    } else {
                        appendLog(resources.getString(R.string.sensors_scanning_stopped));
                        if (scanSession != null) {
                            scanSession.stop();
                        }
                    }
                } else {
                    scanning = false;
                    if (Build.VERSION.SDK_INT >= 21) {
                        if (bluetoothHelper != null && bluetoothHelper.leScanner != null) {
                            // stopScan must get the same callback instance that was passed to
                            // startScan. Otherwise the running scan is not stopped.
                            bluetoothHelper.leScanner.stopScan(scanCallback);
                        }
                    } else if (Build.VERSION.SDK_INT >= 18) {
                        if (null != bluetoothHelper && null != bluetoothHelper.adapter)
                            bluetoothHelper.adapter.stopLeScan(leScanCallback);
                    }
                    scanToggle.setChecked(scanning);
                    int itemCount = devices.size();
                    scanListInfo.setText(String.format(app.locale, "Found %d device%s %s", itemCount,
                            itemCount == 1 ? "" : "s", (scanning) ? ": Scanning.." : ""));
                    if (scanning) {
                        appendLog(resources.getString(R.string.sensors_scanning_started));
                        if (scanSession != null) {//reset condition
                            scanSession.start();
                        } else {
                            if (scanSession != null) {
                                scanSession.stop();
                            }
                            scanSession = null;
                            scanSession = new ScanTimer(new Handler(), tmrScanOnTickT, 50000);
                            scanSession.start();

                        }
                    } else {
                        appendLog(resources.getString(R.string.sensors_scanning_stopped));
                        if (scanSession != null) {
                            scanSession.stop();
                        }
                    }
                }
            } else {
                appendLog(resources.getString(R.string.sensors_permission_bluetooth_admin_required));
                if (scanSession != null) {
                    scanSession.stop();
                }
            }
        }

        public static ToggleButton getFixedTabToggle(SensorSection section) {
            return section.fixedTabToggle;
        }

        public static ToggleButton getPersonalTabToggle(SensorSection section) {
            return section.personalTabToggle;
        }

        public static ToggleButton getPackageTabToggle(SensorSection section) {
            return section.packageTabToggle;
        }

        public static ToggleButton getTabToggleQ(SensorSection section) {
            return section.tabToggleQ;
        }

        /**
         * The state is read from contentLayout's visibility, not from the expanded field. The open
         * header text is hidden in both states.
         */
        public void updateSectionVisibility() {
            boolean expanded = contentLayout.getVisibility() == View.VISIBLE;
            if (expanded) {
                // Hide the closed header text and the footer
                sensorsHeaderClosedText.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);

                // Hide the open header text
                sensorsHeaderOpenText.setVisibility(View.GONE);
            } else {
                // Hide the open header text
                sensorsHeaderOpenText.setVisibility(View.GONE);

                // Show the closed header text and the footer
                sensorsHeaderClosedText.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Both header texts get the same text, so switching between open and closed shows no
         * change. The text also becomes the section title.
         */
        public void setStatusText(String statusText) {
            // Set the text for both open and closed views
            sensorsHeaderOpenText.setText(statusText);
            sensorsHeaderClosedText.setText(statusText);
            this.title = statusText;
        }


        /**
         * Works like a radio group: all six are cleared, then the given toggle is checked. If a
         * button that is not one of the six is passed, every panel ends up hidden.
         */
        public void selectFilter(ToggleButton toggleButton_) {
            scanTabToggle.setChecked(false);
            fixedTabToggle.setChecked(false);
            personalTabToggle.setChecked(false);
            packageTabToggle.setChecked(false);
            tabToggleQ.setChecked(false);
            tabToggleR.setChecked(false);
            toggleButton_.setChecked(true);
            if (scanTabToggle.isChecked()) {
                layoutTabM.setVisibility(View.VISIBLE);
            } else {
                layoutTabM.setVisibility(View.GONE);
            }
            if (fixedTabToggle.isChecked()) {
                fixedTab.setVisibility(View.VISIBLE);
            } else {
                fixedTab.setVisibility(View.GONE);
            }
            if (personalTabToggle.isChecked()) {
                layoutTabO.setVisibility(View.VISIBLE);
            } else {
                layoutTabO.setVisibility(View.GONE);
            }
            if (packageTabToggle.isChecked()) {
                layoutTabP.setVisibility(View.VISIBLE);
            } else {
                layoutTabP.setVisibility(View.GONE);
            }
            if (tabToggleQ.isChecked()) {
                layoutTabQ.setVisibility(View.VISIBLE);
            } else {
                layoutTabQ.setVisibility(View.GONE);
            }
            if (tabToggleR.isChecked()) {
                layoutTabR2.setVisibility(View.VISIBLE);
            } else {
                layoutTabR2.setVisibility(View.GONE);
            }
        }

        private DialogFactory outer() {
            return DialogFactory.this;
        }

        /**
         * Returns the enclosing DialogFactory. Inside anonymous listeners, `this` refers to the
         * listener, so this method is needed to reach the outer instance.
         */
        final DialogFactory outerDialogFactory() {
            return DialogFactory.this;
        }
    }
}
