package com.torrenia.mobility.levmobility;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.gridlayout.widget.GridLayout;

import com.torrenia.mobility.blue_maestro.devices.BMDevice;
import com.torrenia.mobility.blue_maestro.devices.BMDeviceMap;
import com.torrenia.mobility.grouptracker.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared layout state and one instance of each screen section. The inner sections read
 * context, resources, app and clock from here.
 */
@SuppressWarnings("unused")
public class DialogFactory {

    public static Lev_ThisApplication.GroupInfo currentGroup;
    public Lev_ThisApplication.GroupInfo group;
    public final Context context;
    public final Lev_ThisApplication app;
    public final AppStorage.AppPreferences clock;
    public int columnCount;
    public int cellWidth;
    public int cellHeight;
    public int cellWidth2;
    public int cellHeight2;
    public ActionState mainScreen;
    public final Resources resources;
    public LinearLayout headerLayout;
    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    public LinearLayout footerLayout;
    public GridLayout sectionGrid;
    public RelativeLayout rootLayout;
    public MemberViews.Holder memberViews;
    public ToggleButton menuToggle;
    public HeaderSection headerSection;
    public MemberSection memberSection;
    public StatusSection statusSection;
    public MessagesSection messagesSection;
    public ChatSection chatSection;
    public SensorSection sensorSection;
    public OptionsSection optionsSection;
    public DevicesSection devicesSection;
    public PlacesSection placesSection;
    public MapSection mapSection;
    public UpdatesSection updatesSection;
    public FavoritesSection favoritesSection;
    public SettingsSection settingsSection;
    public BeaconsSection beaconsSection;
    public JournalSection journalSection;
    public GeofenceSection geofenceSection;
    public KeysSection keysSection;
    public DeviceItemView deviceItemView;
    public EventsSection eventsSection;

    /**
     * State common to all sections. A new section starts collapsed, hidden and unselected, with an
     * empty title.
     */
    public static class SectionBase {
        public LevActivity_Main.PageState activity;
        public boolean expanded = false;
        public String title = "";
        public Drawable icon = null;
        public boolean visible = false;
        public boolean selected = false;
    }

    public class MemberSection extends SectionBase {

        public ViewGroup root;
        public LinearLayout header, detail;
        public GridLayout membersGrid, menuGrid;
        public RelativeLayout headerClosed;
        public TextView headerClosedText, headerOpenText, instructionsText;
        public ToggleButton showTimestampsToggle, showAllToggle, backToggle, addMemberToggle, viewModeToggle, viewStyleToggle, inviteToggle,
                addTutorToggle;
        public int sectionIndex;

        /**
         * Wires the member section's views and listeners, and builds its top menu from whichever
         * buttons end up visible.
         */
        @SuppressLint("DefaultLocale")
        public MemberSection(ViewGroup g, LevActivity_Main.PageState a) {

            final String thisMethod = String.format("%s.GroupSectionAllMembers: ", "MemberIconsGrid");

            title = resources.getString(app.userTerminology ? R.string.section_users : R.string.section_members);

            activity = a;
            root = g;

            final int targetWidth = app.getScreenWidth();

            header = root.findViewById(R.id.llGroupSectionAllMembers);
            header.setVisibility(View.GONE);

            header.setOnClickListener(new AllMembersHeaderClickListener(this, DialogFactory.this, thisMethod));

            header.setOnLongClickListener(new AllMembersHeaderLongClickListener(this, DialogFactory.this, thisMethod));

            detail = root.findViewById(R.id.llGroupSectionAllMembersDetail);

            detail.setOnClickListener(new AllMembersDetailClickListener(this, DialogFactory.this));
            detail.setVisibility(View.GONE);

            membersGrid = root.findViewById(R.id.gridGroupSectionAllMembers);
            membersGrid.setColumnCount(1);
            membersGrid.removeAllViewsInLayout();
            membersGrid.setVisibility(View.VISIBLE);

            menuGrid = root.findViewById(R.id.gridGroupSectionAllMembersMenu);
            // Menu columns assume buttons about 104 px wide. For example, a 1080 px screen gives
            // 10 columns.
            menuGrid.setColumnCount(targetWidth / 104);
            menuGrid.setVisibility(View.VISIBLE);

            headerClosed = root.findViewById(R.id.rlGroupSectionAllMembersHeaderClosed);
            headerClosed.setVisibility(View.VISIBLE);

            headerClosedText = root.findViewById(R.id.txtGroupSectionAllMembersHeaderClosed);
            headerClosedText.setVisibility(View.VISIBLE);

            headerOpenText = root.findViewById(R.id.txtGroupSectionAllMembersHeaderOpen);
            headerOpenText.setVisibility(View.GONE);

            // Index 0 of getCompoundDrawables is the left drawable. It is null when the header has
            // none.
            icon = headerOpenText.getCompoundDrawables()[0];
            // The header text replaces the resource title set at the top of the constructor, so
            // the layout's text wins.
            title = headerOpenText.getText().toString();

            membersGrid.invalidate();

            viewStyleToggle = root.findViewById(R.id.tbAllMembersViewStyle);
            viewStyleToggle.setOnClickListener(new AllMembersViewStyleClickListener(this, DialogFactory.this, thisMethod));


            viewModeToggle = root.findViewById(R.id.tbAllMembersViewMode);
            viewModeToggle.setOnClickListener(new AllMembersViewModeClickListener(this, DialogFactory.this, thisMethod));

            showTimestampsToggle = root.findViewById(R.id.tbAllMembersShowAbsTimestamps);
            showTimestampsToggle.setOnClickListener(new AbsTimestampsToggleListener(this, DialogFactory.this, thisMethod));
            // Toggles start from mainScreen state. openSection later resyncs them from
            // activity.actionState.
            showTimestampsToggle.setChecked(mainScreen.showAbsTimestamps);

            showAllToggle = root.findViewById(R.id.tbAllMembersShowAll);
            showAllToggle.setOnClickListener(new AllMembersShowAllClickListener(this, DialogFactory.this, thisMethod));
            showAllToggle.setChecked(mainScreen.showAllMembers);

            // In restricted mode a non-admin never sees show-all, and the stored setting is forced
            // off to match.
            if (app.restrictedMode && (!app.account.isAdmin)) {
                showAllToggle.setVisibility(View.GONE);
                mainScreen.setShowAllMembers(Boolean.FALSE);
                showAllToggle.setChecked(false);
            } else {
                showAllToggle.setVisibility(View.VISIBLE);
            }

            backToggle = root.findViewById(R.id.tbAllmembersBack);
            backToggle.setVisibility(View.GONE);

            backToggle.setOnClickListener(new AllMembersBackClickListener(this, DialogFactory.this, thisMethod));

            addMemberToggle = root.findViewById(R.id.tbAllMembersAddMember);
            boolean ok = !app.guestMode;
            addMemberToggle.setVisibility(ok ? View.VISIBLE : View.GONE);

            addMemberToggle.setOnClickListener(new AllMembersAddMemberClickListener(this, DialogFactory.this, thisMethod));
            addMemberToggle.setVisibility(View.GONE);

            inviteToggle = root.findViewById(R.id.tbAllMembersInvite);
            inviteToggle.setOnClickListener(new AllMembersInviteClickListener(this, DialogFactory.this, thisMethod));
            String inviteString = resources.getString(app.userTerminology ? R.string.member_menu_invite_user : R.string.menu_invitemember);
            inviteToggle.setTextOff(inviteString);
            inviteToggle.setTextOn(inviteString);
            inviteToggle.setText(inviteString);

            addTutorToggle = root.findViewById(R.id.tbAllMembersAddTutor);
            addTutorToggle.setOnClickListener(new AddTutorClickListener(this, DialogFactory.this, thisMethod));

            instructionsText = root.findViewById(R.id.txtGroupSectionAllMembersInstructions);

            // Invite and the instructions text appear only when the page allows inviting and the
            // app is not in guest mode.
            if (activity.canInvite && !app.guestMode) {
                inviteToggle.setVisibility(View.VISIBLE);
                addTutorToggle.setVisibility(View.GONE);
                instructionsText.setVisibility(View.VISIBLE);
                String s = resources.getString(R.string.realmembers_instructions);
                s = String.format("%s", s);
                instructionsText.setText(s);
            } else {
                inviteToggle.setVisibility(View.GONE);
                addTutorToggle.setVisibility(View.GONE);
                instructionsText.setVisibility(View.GONE);
            }

            // add buttons to top buttons menu
            menuGrid.removeAllViews();

            if (backToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(backToggle);

            if (addMemberToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(addMemberToggle);

            if (inviteToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(inviteToggle);

            if (viewStyleToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(viewStyleToggle);

            if (viewModeToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(viewModeToggle);

            if (showTimestampsToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(showTimestampsToggle);

            if (showAllToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(showAllToggle);

            return;
        }

        @SuppressLint("DefaultLocale")
        public void openSection() {

            final String thisMethod = String.format("%s.GroupSectionAllMembers.openSection: ", "MemberIconsGrid");

            // The section opens only while the scroll lock has not expired (lockedUntil >= now).
            // Once it has expired, the default sections are rendered instead.
            if (activity.scrollState.lockedUntil < clock.now()) {

                renderDefaultSections();

            } else {

                LevService_Monitor s = app.monitorService;

                // The monitor service may not exist yet. It is activated only when present.
                if (s != null) {
                    s.setActive(true);
                }

                // Display section
                header.setVisibility(View.VISIBLE);
                detail.setVisibility(View.VISIBLE);
                // -1 and -2 equal ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT.
                setViewWidth(header, -1);
                setViewHeight(header, -2);

                expanded = true;

                showTimestampsToggle.setChecked(activity.actionState.showAbsTimestamps);

                boolean hide;
                // Restricted mode for a non-admin always hides show-all and clears the stored
                // setting, the same rule as in the constructor.
                if (app.restrictedMode && (!app.account.isAdmin)) {
                    hide = true;
                } else {
                    // Show-all is offered only when some members are neither shown nor hidden. For
                    // example, total 10 with 7 shown and 3 hidden gives 10 <= 10, so the toggle is
                    // hidden and show-all is forced off.
                    hide = (activity.totalCount <= activity.shownCount + activity.hiddenCount);
                }
                if (hide) {
                    showAllToggle.setVisibility(View.GONE);
                    mainScreen.setShowAllMembers(Boolean.FALSE);
                    showAllToggle.setChecked(false);
                } else {
                    showAllToggle.setVisibility(View.VISIBLE);
                    showAllToggle.setChecked(activity.actionState.showAllMembers);
                }

                addTutorToggle.setVisibility(View.GONE);

                // The update-all flag is set before the refresh, so the refresh and the updateAll
                // call below see it.
                activity.actionState.setUpdateAll(true);
                activity.actionState.refreshMembers();

                // This runs after detail has been made visible, because updateVisibility reads the
                // open state from detail.
                updateVisibility();
                activity.actionState.updateAll();
            }
            return;
        }


        /**
         * Returns true only when the section was expanded and has been handed back to the default
         * layout.
         */
        public boolean closeIfOpen() {

            if (expanded) {
                renderDefaultSections();
                return true;
            }

            return false;

        }

        public void updateVisibility() {

            // The open state comes from the detail view's visibility, not from the expanded flag.
            boolean open = (detail.getVisibility() == View.VISIBLE);

            if (open) {

                headerClosedText.setVisibility(View.GONE);
                headerClosed.setVisibility(View.GONE);
                headerOpenText.setVisibility(View.GONE);

            } else {

                headerOpenText.setVisibility(View.GONE);
                headerClosedText.setVisibility(View.VISIBLE);
                headerClosed.setVisibility(View.VISIBLE);

            }

        }

        /**
         * Keeps both header labels and the title field in step.
         */
        public void setTitle(String s) {

            headerOpenText.setText(s);
            headerClosedText.setText(s);
            title = s;

        }

    }

    public class SensorSection extends SectionBase {

        public BluetoothScanner bluetoothHelper;
        public boolean scanning;
        public int packageIndex;
        public int fixedIndex;
        public int scanIndex;
        public int rowIndex;
        public int columnIndex;
        public AppStorage.Entry selectedEntry = null;
        /**
         * Stops the running scan when posted. Any exception is logged rather than thrown out of
         * the runnable.
         */
        public final Runnable scanTickRunnable = new Runnable() {
            @Override
            public void run() {
                String thisMethod = "MemberIconsGrid".concat(".tmrScanOnTick.run: ");
                try {
                    SensorSection.this.scanLeDevice(false);
                } catch (Exception ex) {
                    app.logException(thisMethod, ex, null);
                }
            }
        };
        public ScanCallback scanCallback = null;
        public BluetoothAdapter.LeScanCallback leScanCallback = null;

        public ViewGroup groupView;
        public LinearLayout headerLayout, contentLayout;
        public GridLayout sectionGrid, sensorGrid, deviceGrid, packageList, personalList;
        public RelativeLayout footerLayout;
        public TextView sensorsHeaderClosedText, sensorsHeaderOpenText, logView, scanListInfo;
        public ToggleButton sensorsBackToggle, scanLogToggle, clearToggle, sortToggle, scanToggle, scanNowToggle;
        public final ToggleButton scanTabToggle, fixedTabToggle, personalTabToggle;

        public final ToggleButton packageTabToggle, tabToggleQ, tabToggleR;
        public final LinearLayout layoutTabM, layoutTabO, layoutTabP, layoutTabQ, layoutTabR, deviceList;
        public final LinearLayout fixedTab;

        public String logText;
        public List<BluetoothDevice> devices;

        /**
         * Wires the sensor section's views and tab toggles, picks the scan tab, and makes sure no
         * scan is left running.
         */
        @SuppressLint("DefaultLocale")
        public SensorSection(ViewGroup g, LevActivity_Main.PageState a) {

            final String thisMethod = String.format("%s.GroupSectionSensors: ", "MemberIconsGrid");

            // API 21 and up use the android.bluetooth.le ScanCallback, and API 18 to 20 use
            // BluetoothAdapter.LeScanCallback. Below 18 both stay null.
            if (Build.VERSION.SDK_INT >= 21) {
                if (scanCallback == null) {
                    //noinspection NewApi
                    scanCallback = new BleScanCallback(this, DialogFactory.this);
                }
            } else if (Build.VERSION.SDK_INT >= 18) {
                if (leScanCallback == null) {
                    leScanCallback = new BleScanCallback2(this, DialogFactory.this);
                }
            }

            title = resources.getString(R.string.section_sensors);

            activity = a;
            groupView = g;

            final int targetWidth = app.getScreenWidth();

            headerLayout = groupView.findViewById(R.id.llGroupSectionSensors);
            headerLayout.setVisibility(View.GONE);
            headerLayout.setOnClickListener(new SensorsHeaderClickListener(this, DialogFactory.this, thisMethod));
            headerLayout.setOnLongClickListener(new SensorsSectionLongClickListener(this, DialogFactory.this, thisMethod));
            contentLayout = groupView.findViewById(R.id.llGroupSectionSensorsDetail);
            contentLayout.setOnClickListener(new EmptyRowClickStub(this, DialogFactory.this));
            contentLayout.setVisibility(View.GONE);
            deviceGrid = groupView.findViewById(R.id.gridGroupSectionSensorsFixedList);
            deviceGrid.setColumnCount(1);
            deviceGrid.removeAllViewsInLayout();
            deviceGrid.setVisibility(View.VISIBLE);
            personalList = groupView.findViewById(R.id.gridGroupSectionSensorsPersonalList);
            personalList.setColumnCount(1);
            personalList.removeAllViewsInLayout();
            personalList.setVisibility(View.VISIBLE);
            packageList = groupView.findViewById(R.id.gridGroupSectionSensorsPackageList);
            packageList.setColumnCount(1);
            packageList.removeAllViewsInLayout();
            packageList.setVisibility(View.VISIBLE);
            sectionGrid = groupView.findViewById(R.id.gridGroupSectionSensorsVehicleList);
            sectionGrid.setColumnCount(1);
            sectionGrid.removeAllViewsInLayout();
            sectionGrid.setVisibility(View.VISIBLE);
            sensorGrid = groupView.findViewById(R.id.gridGroupSectionSensorsMenu);
            // Same sizing rule as the member menu: a 720 px screen gives 6 columns.
            sensorGrid.setColumnCount(targetWidth / 104);
            sensorGrid.setVisibility(View.VISIBLE);
            footerLayout = groupView.findViewById(R.id.rlGroupSectionSensorsHeaderClosed);
            footerLayout.setVisibility(View.VISIBLE);
            sensorsHeaderClosedText = groupView.findViewById(R.id.txtGroupSectionSensorsHeaderClosed);
            sensorsHeaderClosedText.setVisibility(View.VISIBLE);
            sensorsHeaderOpenText = groupView.findViewById(R.id.txtGroupSectionSensorsHeaderOpen);
            sensorsHeaderOpenText.setVisibility(View.VISIBLE);
            icon = sensorsHeaderOpenText.getCompoundDrawables()[0];
            title = sensorsHeaderOpenText.getText().toString();
            deviceGrid.invalidate();
            personalList.invalidate();
            packageList.invalidate();
            sectionGrid.invalidate();
            sensorsBackToggle = groupView.findViewById(R.id.tbSensorsBack);
            sensorsBackToggle.setVisibility(View.GONE);
            sensorsBackToggle.setOnClickListener(new SensorsBackClickListener(this, DialogFactory.this, thisMethod));
            scanLogToggle = groupView.findViewById(R.id.tbSensorsScanLog);
            scanLogToggle.setVisibility(View.VISIBLE);
            scanLogToggle.setOnClickListener(new SensorsVisibilityClickListener(this, DialogFactory.this));
            logView = groupView.findViewById(R.id.tvScanLog);
            logText = "";
            logView.setText(logText);
            logView.setOnClickListener(new HideDialogClickListener(this, DialogFactory.this));
            logView.setVisibility(View.GONE);
            scanLogToggle.setChecked(false);
            deviceList = groupView.findViewById(R.id.llDeviceList);
            deviceList.removeAllViews();
            scanToggle = groupView.findViewById(R.id.tbSensorsScan);
            scanToggle.setVisibility(View.VISIBLE);
            scanToggle.setOnClickListener(new SensorsScanListener(this, DialogFactory.this, thisMethod));
            clearToggle = groupView.findViewById(R.id.tbSensorsClear);
            clearToggle.setVisibility(View.VISIBLE);
            clearToggle.setOnClickListener(new ClearScanningClickListener(this, DialogFactory.this));
            sortToggle = groupView.findViewById(R.id.tbSensorsSort);
            sortToggle.setVisibility(View.GONE);
            sortToggle.setOnClickListener(new SensorsSortListener(this, DialogFactory.this, thisMethod));
            LinearLayout sensorsLayout = groupView.findViewById(R.id.llSensorsTabs);
            sensorsLayout.setVisibility(View.VISIBLE);
            layoutTabM = groupView.findViewById(R.id.llSensorsTabScan);
            layoutTabM.setVisibility(View.GONE);
            layoutTabM.setOnClickListener(new NoOpClickListener(this, DialogFactory.this));
            scanNowToggle = groupView.findViewById(R.id.tbSensorsScanNow);
            scanNowToggle.setVisibility(View.GONE);
            scanNowToggle.setOnClickListener(new NoOpClickListener2(this, DialogFactory.this));
            scanListInfo = groupView.findViewById(R.id.tvSensorsScanListInfo);
            fixedTab = groupView.findViewById(R.id.llSensorsTabFixed);
            fixedTab.setVisibility(View.GONE);
            layoutTabO = groupView.findViewById(R.id.llSensorsTabPersonal);
            layoutTabO.setVisibility(View.GONE);
            layoutTabO.setOnClickListener(new SensorsPersonalTabClickListener(this, DialogFactory.this));
            layoutTabP = groupView.findViewById(R.id.llSensorsTabPackage);
            layoutTabP.setVisibility(View.GONE);
            layoutTabQ = groupView.findViewById(R.id.llSensorsTabVehicle);
            layoutTabQ.setVisibility(View.GONE);
            layoutTabR = groupView.findViewById(R.id.llSensorsTabMore);
            layoutTabR.setVisibility(View.GONE);
            scanTabToggle = groupView.findViewById(R.id.tbSensorsTabScan);
            scanTabToggle.setChecked(false);
            scanTabToggle.setOnClickListener(new HolderToggleClickListener(this, DialogFactory.this));
            fixedTabToggle = groupView.findViewById(R.id.tbSensorsTabFixed);
            fixedTabToggle.setChecked(false);
            fixedTabToggle.setOnClickListener(new PrimaryToggleClickListener(this, DialogFactory.this));
            personalTabToggle = groupView.findViewById(R.id.tbSensorsTabPersonal);
            personalTabToggle.setChecked(false);
            personalTabToggle.setOnClickListener(new SecondaryToggleClickListener(this, DialogFactory.this));
            packageTabToggle = groupView.findViewById(R.id.tbSensorsTabPackage);
            packageTabToggle.setChecked(false);
            packageTabToggle.setOnClickListener(new ToggleDelegateClickListener(this, DialogFactory.this));
            tabToggleQ = groupView.findViewById(R.id.tbSensorsTabVehicle);
            tabToggleQ.setChecked(false);
            tabToggleQ.setOnClickListener(new ToggleClickListener(this, DialogFactory.this));
            tabToggleR = groupView.findViewById(R.id.tbSensorsTabMore);
            tabToggleR.setChecked(false);
            tabToggleR.setOnClickListener(new SensorToggleListener(this, DialogFactory.this));
            TextView instructionsText = groupView.findViewById(R.id.txtGroupSectionSensorsInstructions);

            // add buttons to top buttons menu
            sensorGrid.removeAllViews();
            if (sensorsBackToggle.getVisibility() == View.VISIBLE)
                sensorGrid.addView(sensorsBackToggle);
            // The scan tab is the one selected when the section is first built.
            selectFilter(scanTabToggle);

            // The list must exist before addDevice runs, since addDevice iterates it.
            devices = new ArrayList<>();

            closeOutScanning(this);

            return;
        }

        /**
         * Does nothing unless a scan is in progress.
         */
        public static void closeOutScanning(SensorSection section) {
            final String thisMethod = "MemberIconsGrid".concat(".BLE_scanning_OFF: ");

            if (section.scanning) {
                section.scanLeDevice(false);
            }
        }

        /**
         * Handles one advertisement: parses it, updates or creates the Blue Maestro device and its
         * database, then adds or refreshes its row.
         */
        public static void addDevice(SensorSection section, BluetoothDevice device, int rssi, byte[] scanRecord) {
            final String thisMethod = String.format(section.outer().app.locale, "%s.addDeviceObject: ", "MemberIconsGrid");
            final AppStorage.AppPreferences prefs = section.outer().clock;

            boolean success = false;
            boolean isKnownDevice = false;
            // Devices are matched by address with a linear scan, so the same device seen again is
            // never added twice to the list.
            for (BluetoothDevice d : section.devices) {
                String fullAddr = d.getAddress();
                if (fullAddr.equals(device.getAddress())) {
                    isKnownDevice = true;
                    break;
                }
            }

            BleAdvertising.ScanResponse scanResponse = null;
            try {
                scanResponse = new BleAdvertising.ScanResponse(scanRecord);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            BMDevice bmDevice = null;
            // The do-while(false) lets each failed check break out and leave success false. Only
            // Blue Maestro advertisements with a parsed scan record get past it.
            do {

                if (null == scanResponse) {
                    break;
                }

                final byte[] manufacturerData = scanResponse.manufacturerData;
                if (!BMDevice.isBMDevice(manufacturerData)) {
                    break;
                }

                String deviceName = scanResponse.deviceName;
                // The literal "Unknown" from the scan response counts as a missing name, so the
                // name the Bluetooth stack holds for the device is tried instead.
                if (deviceName == null || deviceName.equals("Unknown")) {
                    deviceName = device.getName();
                }
                if (deviceName == null) {
                    // This sleeps the calling thread for one second and then reads the name once
                    // more. The name may still be null afterwards, and it is passed on as is.
                    SystemClock.sleep(1000L);
                    deviceName = device.getName();
                }

                // The version is the fourth byte of the manufacturer data. It decides whether the
                // cached device object can be reused below.
                byte version = scanResponse.manufacturerData[3];
                // devices advertising this name are always treated as version 1
                if ("Tempo Disc T".equals(device.getName())) version = 1;

                BMDeviceMap deviceMap = BMDeviceMap.INSTANCE;
                bmDevice = deviceMap.getBMDevice(device.getAddress());
                // A new device object is made when none is cached for this address or when the
                // advertised version differs from the cached one. Otherwise the cached object is
                // updated in place.
                if (bmDevice == null || (version != bmDevice.getVersion())) {
                    bmDevice = deviceMap.createBMDevice(version, device);
                } else {
                    bmDevice.updateWithInfo(device);
                }

                // Create the database if not already created
                if (deviceMap.getBMDatabase(device.getAddress()) == null) {
                    deviceMap.createWritableBMDatabase(section.outer().app.appContext, bmDevice);
                }

                // An ArrayIndexOutOfBoundsException while reading the payload is caught here.
                // Success is still set afterwards, so the device still gets a row.
                try {
                    bmDevice.updateWithData(
                            prefs.now(),
                            rssi,
                            deviceName,
                            scanResponse.manufacturerData,
                            scanResponse.payload);
                } catch (ArrayIndexOutOfBoundsException ex) {

                    final AppStorage.AppPreferences p = section.outer().clock;
                    final String msg = String.format(section.outer().app.locale, "Device %s (%s) is still in development.", device.getAddress(), device.getName());
                    synchronized (p){
                    }
                }

                success = true;

            } while (false);

            if (success) {

                ViewGroup deviceViewGroup = null;
                if (isKnownDevice) {

                    if (null == section.outer().app.appContext) {
                        return;
                    }

                    String fullAddress = device.getAddress();
                    deviceViewGroup =
                            section.findExistingDeviceViewGroup(fullAddress, section.deviceList);
                    if (null == deviceViewGroup) {
                        return;
                    }
                } else {
                    // The device is recorded before the context check. If no view is made now,
                    // later sightings take the known-device path and only refresh a row whose tag
                    // matches this address.
                    section.devices.add(device);
                    if (null == section.outer().app.appContext) {
                        return;
                    }
                }

                // deviceViewGroup is null for a device not seen before, and is the existing tagged
                // row for a known one.
                section.addDeviceView(device, bmDevice, deviceViewGroup);
            }
        }

        @SuppressLint("DefaultLocale")
        private ViewGroup findExistingDeviceViewGroup(String fullAddress, ViewGroup container) {
            final String thisMethod = String.format("%s.findExistingDeviceViewGroup: ", "MemberIconsGrid");

            ViewGroup result = null;
            do {

                final int childCount = container.getChildCount();
                try {

                    ViewGroup child;
                    for (int i = 0; i < childCount; ++i) {
                        child = (ViewGroup) container.getChildAt(i);
                        if (child != null) {
                            String tag = (String) child.getTag();
                            if (tag != null && tag.equals(fullAddress)) {
                                result = child;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    outer().app.logException(thisMethod, ex, null);
                }

            } while (false);
            return result;
        }
    }


}
