/*
 * Shows a dialog of toggle buttons that edits a bit mask of data-sharing flags, either for one
 * group item or, when the item is null, for every group item at once. The constructor sets
 * settingsFlags and groupId, creates a ChartDataLoader and calls showDialog, which inflates the
 * layout, wires each toggle and calls refreshToggles to draw the mask. Each toggle click goes
 * through readFlagsFromToggles, which rebuilds settingsFlags from all toggles and redraws them, so
 * the toggles and the mask stay in step. Saving runs SaveTask, which writes the mask on a
 * background thread and, on success, copies it into the group items, triggers an app reload, shows
 * an InfoCard and dismisses the dialog.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;
import core.AppPreferences;

/**
 * Dialog to review or edit the privacy settings, i.e. which data are shared, of one group or of all groups
 */

public class PrivacySettingsDialog {

    /**
     * Prefix for every methodName passed to the app's log calls, e.g.
     * "Dialog_PrivacySettings.SaveClick: ".
     */
    public static final String TAG = "Dialog_PrivacySettings";

    // the app
    final public Lev_ThisApplication app;
    final public AppPreferences logger;
    /**
     * Re-read from LocaleHelper.appContext in both the constructor and showDialog, so strings
     * follow the context current when the dialog is built.
     */
    public Context context;
    public Resources resources;

    // the owning activity
    final public LocaleActivity owner;

    // the dialog
    public AlertDialogWrapper dialog;
    public TextView titleText;
    public TextView promptText;
    public ProgressBar progressBar;
    public TextView errorText;
    public TextView positiveButton;
    public LinearLayout settingsList;
    /**
     * These two toggles are hidden in showDialog and forced to checked in refreshToggles, so bits
     * 1 and 2 are always present in any mask read back from the toggles.
     */
    public ToggleButton theseSettingsToggle;
    public ToggleButton heartbeatToggle;
    public ToggleButton locationConsentToggle;
    /**
     * Note shown together with the consent toggle, and only while consent is denied.
     */
    public TextView locationConsentDenied;
    /**
     * Location, place and sensors are linked: changing location copies its final state to place
     * and sensors, and turning place or sensors on also turns location on.
     */
    public ToggleButton locationToggle;
    public ToggleButton placeToggle;
    public ToggleButton sensorsToggle;
    public ToggleButton wifiToggle;
    public ToggleButton appToggle;
    public ToggleButton batteryToggle;
    public ToggleButton motionToggle;
    public ToggleButton displayToggle;
    public ToggleButton appAccessPinToggle;
    public ToggleButton sosToggle;

    // dialog properties
    public Long groupId;

    // privacy settings to edit
    public LevActivity_Main.PageState groupItem = null;

    /**
     * Group of groupItem, or null when editing all groups; used here only to choose groupId.
     */
    public ActionStore.RunTask.GroupEntry group = null;

    /**
     * Working mask edited by the toggles; each toggle owns one bit, from 1 (these settings) up to
     * 2048 (sensors). Compared with groupItem.privacyFlags to decide whether the save button is
     * shown and whether save() writes.
     */
    public int settingsFlags;

    // database
    public ChartDataLoader database = null;

    /**
     * True while a SaveTask is writing; a task that starts while it is set returns the in-progress
     * message instead of writing.
     */
    public boolean saving = false;

    /**
     * Constructs dialog
     *
     * @param  thisActivity activity that owns view
     * @param  groupItem    item to edit, <em>null</em> for all
     */
    public PrivacySettingsDialog(LocaleActivity thisActivity, LevActivity_Main.PageState groupItem)
    {
        // Only failures inside the try block below are caught and logged under this prefix; the
        // steps before it run unguarded.
        String methodName = String.format("%s.NEW: ", TAG);

        context = LocaleHelper.appContext;
        resources = context.getResources();
        app = ((Lev_ThisApplication) context.getApplicationContext());

        logger = app.preferences;

        owner = thisActivity;

        // The editing state, including groupId, is set only when the main activity exists;
        // otherwise groupId stays null and showDialog's unboxing of it in applyStyle ends in that
        // method's catch block.
        if (app.mainActivity != null)
        {
            app.mainActivity.prepareForDialog();

            // store privacy settings to edit
            this.groupItem = groupItem;
            if (groupItem == null)
            {
                // With no single item to start from, the mask starts at 3583 (0xDFF): every bit
                // from 1 to 2048 that the toggles use, except 512, which readFlagsFromToggles maps
                // to the app PIN toggle.
                settingsFlags = 3583;
                group = null;
            }
            else
            {
                // Starting from the item's stored mask keeps the save button hidden until a toggle
                // actually changes it.
                settingsFlags = groupItem.privacyFlags;
                group = groupItem.group;
            }

            // groupId selects the style applied in showDialog; when editing all groups, or when
            // the item has no group, the app's default group is used.
            if (group != null)
            {
                groupId = group.id;
            }
            else
            {
                // default if no group
                groupId = app.appState.defaultGroupId;
            }

        }

        // get database reference
        try
        {
            // One loader per dialog, reused by every SaveTask, which opens and closes it around
            // each write.
            database = new ChartDataLoader(app.connectionSettings, app);

            // Constructing the dialog already displays it.
            showDialog();
        }
        catch (Exception ex)
        {
            app.logError(methodName, ex, null);
        }
    }

    /**
     * Handles CloseClick action
     */
    public void close()
    {
        // Dismissing is all close does, so unsaved toggle changes are dropped; the edited mask
        // lives only in this object until a SaveTask writes it.
        String methodName = String.format("%s.CloseClick: ", TAG);

        try
        {
            // log
            app.logEvent(methodName, "action CloseClick", AppLogger.LOG_ACTION, methodName.hashCode());

            // finish
            dialog.dismiss();
        }
        catch (Exception ex)
        {
            app.logError(methodName, ex, null);
        }
    }

    /**
     * Handles SaveClick action
     */
    public void save()
    {
        String methodName = String.format("%s.SaveClick: ", TAG);

        try
        {
            // log
            app.logEvent(methodName, "action SaveClick", AppLogger.LOG_ACTION, methodName.hashCode());

            // set privacy if changed
            boolean changed = (groupItem==null ? true : settingsFlags!=groupItem.privacyFlags);
            // For all groups there is no stored mask to compare with, so a save always runs; for
            // one item it runs only when the mask differs, e.g. stored 31 and edited 15 saves, 31
            // and 31 does nothing. The String argument is ignored by doInBackground.
            if (changed) {
                (new SaveTask()).execute(new String[]{""});
            }
        }
        catch (Exception ex)
        {
            app.logError(methodName, ex, null);
        }
    }

    /**
     * Shows dialog
     */
    public void showDialog()
    {
        // Rebuilds the view each time it runs: a new AlertDialogWrapper replaces dialog and every
        // view field is re-bound to the new content, so old view references go stale.
        String methodName = String.format("%s.showDialog: ", TAG);

        try
        {
            // Refreshed here as well as in the constructor so texts use the context current at
            // display time.
            context = LocaleHelper.appContext;
            resources = context.getResources();

            // get texts and icons
            String title = (groupItem == null ? String.format("%s\n%s", resources.getString(R.string.group_menu_all_groups), resources.getString(R.string.privacy_settings_title)) : String.format("%s\n%s", groupItem.title, resources.getString(R.string.privacy_settings_title)));
            resources.getString(R.string.btn_save);

            // build dialog
            dialog = new AlertDialogWrapper(owner, R.layout.dialog_privacy_settings);

            // populate rows
            final View contentView = dialog.contentView;

            // set custom content view
            AlertDialog.Builder builder = dialog.builder;
            // The builder carries no title text; the layout's own title row and button bar, set up
            // further down, take those roles.
            builder.setTitle(null);
            builder.setView(contentView);

            // Builder buttons get null text; saving and closing are wired to the wrapper's and the
            // layout's own views below.
            builder.setPositiveButton(null, null);
            // Negative and neutral actions both route to close(), so they only dismiss without
            // saving.
            builder.setNegativeButton(null, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    close();
                }
            });

            builder.setNeutralButton(null, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    close();
                }
            });
            // Assigned before show() and before setIcon below, both of which go through
            // dialog.dialog.
            dialog.dialog = builder.create();

            // show dialog
            dialog.show();

            LinearLayout listView = (LinearLayout) contentView.findViewById(R.id.llPrivacySettings);

            // apply group style
            dialog.applyStyle(this.groupId.intValue());

            // allow multi-line title
            dialog.titleView.setSingleLine(false);

            // Smaller text so the two-line title built above, group name or all-groups label over
            // the heading, fits.
            dialog.titleView.setTextSize(16.0F);

            // save button
            dialog.buttonPositive.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    save();
                }
            });

            dialog.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Converts 6 dp to pixels with the display density, e.g. density 2.0 gives 12 px of
            // padding on each side of the icon.
            int padding = (int) (6 * dialog.app.displayMetrics.density);
            dialog.iconView.setPadding(padding, padding, padding, padding);

            dialog.dialog.setIcon(R.drawable.share_32);

            // Error, prompt and progress views start hidden; SaveTask's pre- and post-execute
            // steps switch between them, and the error view's hint later carries the label that
            // prefixes each message.
            errorText = ((TextView) contentView.findViewById(R.id.txtError));
            errorText.setVisibility(TextView.GONE);

            promptText = ((TextView) contentView.findViewById(R.id.txtPrompt));
            promptText.setVisibility(TextView.GONE);

            progressBar = ((ProgressBar) contentView.findViewById(R.id.progressBar));
            progressBar.setVisibility(ProgressBar.GONE);

            // populate title
            titleText = ((TextView) contentView.findViewById(R.id.tvTitleText));
            titleText.setText(title);

            // clicking the title row closes the dialog
            View.OnClickListener titleListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    close();
                }
            };
            // Tapping anywhere on the title row dismisses without saving.
            contentView.findViewById(R.id.llTitleRow).setOnClickListener(titleListener);

            // show button bar
            contentView.findViewById(R.id.llButtonBar).setVisibility(LinearLayout.VISIBLE);

            // positive button
            positiveButton = ((TextView) contentView.findViewById(R.id.tvDialogPositive));
            // Second save entry point: the layout's button bar button calls the same save() as the
            // wrapper's positive button, and both are shown or hidden together by the refresh and
            // save steps.
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    save();
                }
            });
            positiveButton.setVisibility(TextView.VISIBLE);

            // The list is hidden while a save runs and stays hidden after a failed open or write.
            settingsList = ((LinearLayout) contentView.findViewById(R.id.llPrivacySettingsList));
            settingsList.setVisibility(LinearLayout.VISIBLE);

            // identity and location consent
            locationConsentToggle = ((ToggleButton) contentView.findViewById(R.id.tbDialogPrivacyLocationConsent));
            // Two-line label: the consent heading over the text about sharing in your groups.
            String locationConsentLabel = String.format("%s\n%s", resources.getString(R.string.group_menu_location_consent_title), resources.getString(R.string.group_menu_location_consent_share_in_your_groups));
            this.app.setToggleText(locationConsentToggle, locationConsentLabel);
            // Consent is not changed here: the dialog closes, the main menu drawer opens and the
            // main activity's consent button is clicked so that flow runs there. Needs
            // app.mainActivity to be non-null at tap time.
            locationConsentToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // close this dialog
                    dialog.dismiss();

                    LevActivity_Main main = app.mainActivity;
                    main.drawerLayout.openDrawer(main.mainMenu, true);

                    app.mainActivity.consentButton.performClick();
                }
            });
            // Checked when consent is not denied, while refreshToggles shows the toggle only when
            // consent is denied, so when it is visible it appears unchecked.
            locationConsentToggle.setChecked(!this.app.isConsentDenied());
            this.app.refreshOptionButton(locationConsentToggle);
            locationConsentToggle.setVisibility(ToggleButton.GONE);

            locationConsentDenied = (TextView) contentView.findViewById(R.id.txtLocationConsentDenied);
            locationConsentDenied.setVisibility(TextView.GONE);

            // Starts with "* " to match the asterisk appended to labels of checked toggles while
            // consent is denied.
            String locationConsentDeniedText = String.format("* %s", resources.getString(R.string.group_menu_location_consent_denied));
            locationConsentDenied.setText(locationConsentDeniedText);

            // these settings
            theseSettingsToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacyTheseSettings));
            // Hidden and re-checked by every refreshToggles call, so the user cannot change it and
            // bit 1 stays set.
            theseSettingsToggle.setVisibility(ToggleButton.GONE);
            theseSettingsToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // update toggle
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // share heartbeat
            heartbeatToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacyHeartbeat));
            // Same treatment as the toggle above, keeping bit 2 set.
            heartbeatToggle.setVisibility(ToggleButton.GONE);
            heartbeatToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // update toggle
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // share location
            locationToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacyLocation));
            // On turning on, a true result from needsPermissions reverts the toggle to off. Place
            // and sensors then copy the final state, so turning location off also turns both of
            // them off.
            locationToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // if turning on, check app permissions
                    if (toggle.isChecked() && app.needsPermissions(resources, app.mainActivity, false))
                    {
                        // decline
                        toggle.setChecked(false);
                    }

                    // update toggle
                    placeToggle.setChecked(toggle.isChecked());
                    app.refreshOptionButton(placeToggle);
                    sensorsToggle.setChecked(toggle.isChecked());
                    app.refreshOptionButton(sensorsToggle);
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // share place
            placeToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacyPlace));
            // Turning place on also turns location on, unless permissions revert it; turning place
            // off leaves location as it is.
            placeToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // if turning on, check app permissions
                    if (toggle.isChecked())
                    {
                        // Reverting here also leaves location unchecked, since location copies
                        // this toggle's final state.
                        if (app.needsPermissions(resources, app.mainActivity, false))
                        {
                            // decline
                            toggle.setChecked(false);
                        }

                        // update toggle
                        locationToggle.setChecked(toggle.isChecked());
                        app.refreshOptionButton(locationToggle);
                    }

                    // update toggle
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // share sensors
            sensorsToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacySensors));
            // Sensors is hidden; its bit follows location through the location listener, and its
            // name is folded into the location label as " + sensors".
            sensorsToggle.setVisibility(ToggleButton.GONE);
            sensorsToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // if turning on, check app permissions
                    if (toggle.isChecked())
                    {
                        if (app.needsPermissions(resources, app.mainActivity, false))
                        {
                            // decline
                            toggle.setChecked(false);
                        }

                        // update toggle
                        locationToggle.setChecked(toggle.isChecked());
                        app.refreshOptionButton(locationToggle);
                    }

                    // update toggle
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // share wifi
            wifiToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacyWifi));
            // The remaining toggles just redraw themselves and rebuild the mask, with no links to
            // other toggles and no permission checks.
            wifiToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // update toggle
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // share apps
            appToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacyApp));
            appToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // update toggle
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // share battery
            batteryToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacyBattery));
            batteryToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // update toggle
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // share motion
            motionToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacyMotion));
            motionToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // update toggle
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // share display
            displayToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacyDisplay));
            displayToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // update toggle
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // app pin
            appAccessPinToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacyAppAccessPIN));
            // Bit 512, the one bit the all-groups starting mask of 3583 leaves off.
            appAccessPinToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // update toggle
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // sos
            sosToggle = ((ToggleButton) contentView.findViewById(R.id.tbPrivacySOS));
            // Last toggle wired; every view field refreshToggles uses is bound once this is set,
            // so it can run next.
            sosToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ToggleButton toggle = (ToggleButton) view;

                    // update toggle
                    app.refreshOptionButton(toggle);

                    // read status
                    readFlagsFromToggles();
                }
            });

            // refresh values
            refreshToggles();
        }
        catch (Exception ex)
        {
            // Any failure, such as a missing view id or a null groupId, is logged and leaves the
            // dialog in whatever state it had reached.
            app.logError(methodName, ex, null);
        }
    }

    /**
     * Refreshes toggles from the settings flags
     */
    public void refreshToggles() {

        // current privacy and consent
        int currentSettings = settingsFlags;
        // While consent is denied, toggles keep their checked state but location, place, sensors
        // and wifi show their off icon, and those that are checked get " *" on their label,
        // pointing at the denied-consent note.
        boolean blockedSettings = app.isConsentDenied();

        // consent
        locationConsentToggle.setVisibility(blockedSettings ? ToggleButton.VISIBLE : ToggleButton.GONE);
        locationConsentDenied.setVisibility(blockedSettings ? ToggleButton.VISIBLE : ToggleButton.GONE);

        // these settings
        theseSettingsToggle.setChecked(true);
        app.refreshOptionButton(theseSettingsToggle);
        // Icons are chosen after setChecked because setCheckedDrawable reads the toggle's current
        // state.
        setCheckedDrawable(theseSettingsToggle, app.appState.iconTheseOff, app.appState.iconTheseOn);

        // heartbeat
        heartbeatToggle.setChecked(true);
        app.refreshOptionButton(heartbeatToggle);
        setCheckedDrawable(heartbeatToggle, app.appState.iconHeartbeatOff, app.appState.iconHeartbeatOn);

        // location
        locationToggle.setChecked(Lev_ThisApplication.hasBit(currentSettings, 4));
        app.refreshOptionButton(locationToggle);
        // Example: bit 4 set with consent granted gives iconLocationOn; the same bit with consent
        // denied gives iconLocationOff and the label "<location> *" over " + <sensors>".
        setRightDrawable(locationToggle, (!blockedSettings && locationToggle.isChecked() ? app.appState.iconLocationOn : app.appState.iconLocationOff));
        String locationLabel = String.format("%s%s\n + %s", resources.getString(R.string.privacy_settings_location), (blockedSettings && locationToggle.isChecked() ? " *" : ""), resources.getString(R.string.privacy_settings_sensors));
        app.setToggleText(locationToggle, locationLabel);

        // place
        placeToggle.setChecked(Lev_ThisApplication.hasBit(currentSettings, 8));
        app.refreshOptionButton(placeToggle);
        setRightDrawable(placeToggle, (!blockedSettings && placeToggle.isChecked() ? app.appState.iconPlaceOn : app.appState.iconPlaceOff));
        String placeLabel = String.format("%s%s", resources.getString(R.string.privacy_settings_place), (blockedSettings && placeToggle.isChecked() ? " *" : ""));
        app.setToggleText(placeToggle, placeLabel);

        // sensors
        sensorsToggle.setChecked(Lev_ThisApplication.hasBit(currentSettings, 2048));
        app.refreshOptionButton(sensorsToggle);
        setRightDrawable(sensorsToggle, (!blockedSettings && sensorsToggle.isChecked() ? app.appState.iconSensorsOn : app.appState.iconSensorsOff));
        String sensorsLabel = String.format("%s%s", resources.getString(R.string.privacy_settings_sensors), (blockedSettings && sensorsToggle.isChecked() ? " *" : ""));
        app.setToggleText(sensorsToggle, sensorsLabel);

        // wifi
        wifiToggle.setChecked(Lev_ThisApplication.hasBit(currentSettings, 16));
        app.refreshOptionButton(wifiToggle);
        setRightDrawable(wifiToggle, (!blockedSettings && wifiToggle.isChecked() ? app.appState.iconWifiOn : app.appState.iconWifiOff));
        String wifiLabel = String.format("%s%s", resources.getString(R.string.privacy_settings_wifi), (blockedSettings && wifiToggle.isChecked() ? " *" : ""));
        app.setToggleText(wifiToggle, wifiLabel);

        // apps
        appToggle.setChecked(Lev_ThisApplication.hasBit(currentSettings, 32));
        app.refreshOptionButton(appToggle);
        // Apps, battery, motion, display, PIN and SOS ignore consent: their icon follows only the
        // checked state.
        setCheckedDrawable(appToggle, app.appState.iconAppOff, app.appState.iconAppOn);

        // battery
        batteryToggle.setChecked(Lev_ThisApplication.hasBit(currentSettings, 64));
        app.refreshOptionButton(batteryToggle);
        setCheckedDrawable(batteryToggle, app.appState.iconBatteryOff, app.appState.iconBatteryOn);

        // motion
        motionToggle.setChecked(Lev_ThisApplication.hasBit(currentSettings, 128));
        app.refreshOptionButton(motionToggle);
        setCheckedDrawable(motionToggle, app.appState.iconMotionOff, app.appState.iconMotionOn);

        // display
        displayToggle.setChecked(Lev_ThisApplication.hasBit(currentSettings, 256));
        app.refreshOptionButton(displayToggle);
        setCheckedDrawable(displayToggle, app.appState.iconDisplayOff, app.appState.iconDisplayOn);

        // app pin
        appAccessPinToggle.setChecked(Lev_ThisApplication.hasBit(currentSettings, 512));
        app.refreshOptionButton(appAccessPinToggle);
        setCheckedDrawable(appAccessPinToggle, app.appState.iconPinOff, app.appState.iconPinOn);

        // sos
        sosToggle.setChecked(Lev_ThisApplication.hasBit(currentSettings, 1024));
        app.refreshOptionButton(sosToggle);
        setCheckedDrawable(sosToggle, app.appState.iconSosOff, app.appState.iconSosOn);

        // save button only when changed
        if (groupItem == null) {
            // For all groups the save button is always offered; for one item it shows only while
            // the mask differs from the stored privacyFlags.
            dialog.buttonPositive.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(TextView.VISIBLE);
        }
        else {
            dialog.buttonPositive.setVisibility(settingsFlags==groupItem.privacyFlags ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Updates status based on settings
     */
    public void readFlagsFromToggles()
    {
        // read toggle status
        int newFlags = 0;
        // Starts from 0, so the mask holds exactly the bits of checked toggles and drops any other
        // bits the stored value had. Example: these settings, heartbeat, location, place and wifi
        // checked gives 1+2+4+8+16 = 31.
        if (theseSettingsToggle.isChecked())
        {
            newFlags |= 1;
        }
        if (heartbeatToggle.isChecked())
        {
            newFlags |= 2;
        }
        if (locationToggle.isChecked())
        {
            newFlags |= 4;
        }
        if (placeToggle.isChecked())
        {
            newFlags |= 8;
        }
        if (sensorsToggle.isChecked())
        {
            // Sensors uses 0x800 (2048), above SOS's 0x400, matching the mask refreshToggles tests
            // for it.
            newFlags |= 0x800;
        }
        if (wifiToggle.isChecked())
        {
            newFlags |= 0x10;
        }
        if (appToggle.isChecked())
        {
            newFlags |= 0x20;
        }
        if (batteryToggle.isChecked())
        {
            newFlags |= 0x40;
        }
        if (motionToggle.isChecked())
        {
            newFlags |= 0x80;
        }
        if (displayToggle.isChecked())
        {
            newFlags |= 0x100;
        }
        if (appAccessPinToggle.isChecked())
        {
            newFlags |= 0x200;
        }
        if (sosToggle.isChecked())
        {
            newFlags |= 0x400;
        }

        // store and redraw status
        settingsFlags = newFlags;

        // save button only when changed
        if (groupItem == null)
        {
            dialog.buttonPositive.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(TextView.VISIBLE);
        }
        else
        {
            // refreshToggles, called next, applies the same visibility rule again after redrawing
            // the toggles.
            dialog.buttonPositive.setVisibility(settingsFlags == groupItem.privacyFlags ? View.GONE : View.VISIBLE);
        }

        // refresh enabled settings
        refreshToggles();
    }


    /**
     * Sets drawable on right side of toggle
     * @param toggle toggle button
     * @param drawable icon to display
     */
    public void setRightDrawable(ToggleButton toggle, Drawable drawable)
    {
        // switch right image
        Drawable[] edges = toggle.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right and bottom; only index 2, the right slot,
        // is replaced and the others are passed back unchanged. Intrinsic bounds let a drawable
        // draw without bounds set beforehand.
        toggle.setCompoundDrawablesWithIntrinsicBounds(edges[0], edges[1], drawable, edges[3]);
    }

    /**
     * Sets toggle drawable based on checked state
     * @param toggle toggle button
     * @param unchecked unchecked icon
     * @param checked checked icon
     */
    public void setCheckedDrawable(ToggleButton toggle, Drawable unchecked, Drawable checked)
    {
        // store drawables
        Drawable checkedDrawable;

        // switch right image
        Drawable[] edges = toggle.getCompoundDrawables();

        // Picks by the toggle's current checked state, so callers must set that state first.
        if (toggle.isChecked())
        {
            checkedDrawable = checked;
        }
        else
        {
            checkedDrawable = unchecked;
        }

        // replace drawable
        toggle.setCompoundDrawablesWithIntrinsicBounds(edges[0], edges[1], checkedDrawable, edges[3]);

    }


    /**
     * Saves status in the background
     * Pre execute displays progress bar
     * Post execute shows result or error
     */
    public class SaveTask extends AsyncTask<String, Void, String>
    {
        /**
         * Set by doInBackground and read by onPostExecute; stays null when open fails or
         * savePrivacySettings returns null, and in those cases the returned message is non-null so
         * onPostExecute takes its error branch before touching this field.
         */
        public ChartDataLoader.SaveResult result;

        /**
         * Saves settings to the database in the background
         *
         * @param params unused
         * @return <em>null</em> if successful, or error message
         */
        @Override
        public String doInBackground(String... params)
        {
            // Runs on a worker thread; returns null on success or a single localized message for
            // the first failure.
            String methodName = String.format("%s.DB_SaveTask.doInBackground: ", TAG);

            // store and returned status
            String status = null;

            try
            {
                // block simultaneous attempts
                if (saving)
                {
                    // Another task is mid-save: report that and skip the write.
                    status = resources.getString(R.string.toast_save_in_progress);
                }
                else
                {
                    // set flag
                    saving = true;

                    // open database access
                    if (!database.open(methodName))
                    {
                        // Open failure yields the no-network message; the finally block still
                        // calls close.
                        status = resources.getString(R.string.toast_no_network);
                    }
                    else
                    {
                        // update to database
                        if ((result = database.savePrivacySettings(groupItem, settingsFlags)) == null)
                        {
                            // A null result from savePrivacySettings becomes the database-problem
                            // message; a non-null result is judged later by its count and message.
                            status = resources.getString(R.string.toast_problem_database);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Any exception becomes the network-problem message and is logged; the non-null
                // status keeps onPostExecute off the result fields.
                status = resources.getString(R.string.toast_problem_network);
                app.logError(methodName, ex, null);
            }
            finally
            {
                // close database
                database.close(methodName);
            }

            // clear flag
            saving = false;

            // returns error message or null if successful
            return status;
        }

        /**
         * Shows progress bar
         */
        @Override
        public void onPreExecute()
        {
            // Runs on the UI thread before the background work starts.
            String methodName = String.format("%s.DB_SaveTask.onPreExecute: ", TAG);

            // Skip view updates when the main activity is gone.
            if (app.mainActivity == null)
            {
                // pointer can change in background
                return;
            }

            try
            {
                // hide settings list
                settingsList.setVisibility(LinearLayout.GONE);

                // show progress
                String statusMessage = resources.getString(R.string.toast_saving);
                progressBar.setVisibility(ProgressBar.VISIBLE);
                promptText.setVisibility(TextView.VISIBLE);
                promptText.setText(statusMessage);
                // The Save label is kept in the error view's hint so onPostExecute can prefix its
                // messages with it, e.g. "Save: <no network message>".
                errorText.setHint(resources.getString(R.string.btn_save));
                dialog.buttonPositive.setVisibility(View.GONE);
                positiveButton.setVisibility(TextView.GONE);
            }
            catch (Exception ex)
            {
                // unexpected error
                app.logError(methodName, ex, null);
            }
        }

        /**
         * Shows result, or error text
         *
         * @param messages null if successful, or error message
         */
        @Override
        public void onPostExecute(String messages)
        {
            // Runs on the UI thread with the message returned by doInBackground.
            String methodName = String.format("%s.DB_SaveTask.onPostExecute: ", TAG);

            if (app.mainActivity == null)
            {
                // pointer can change in background
                return;
            }

            try
            {
                // hide progress bar
                progressBar.setVisibility(ProgressBar.GONE);
                promptText.setVisibility(TextView.GONE);

                // List and buttons are hidden for every outcome; each branch below re-shows what
                // it needs.
                settingsList.setVisibility(LinearLayout.GONE);
                dialog.buttonPositive.setVisibility(View.GONE);
                dialog.buttonNegative.setVisibility(View.GONE);
                positiveButton.setVisibility(TextView.GONE);

                // Failure before or during the write: show "<Save label>: <message>" and show the
                // save buttons again so the user can retry.
                if (messages != null)
                {
                    // show database error
                    errorText.setVisibility(TextView.VISIBLE);
                    String errorLabel = String.format("%s", (errorText.getHint() != null ? errorText.getHint().toString() : ""));
                    errorText.setText(String.format("%s: %s", errorLabel, messages));
                    dialog.buttonPositive.setVisibility(View.VISIBLE);
                    positiveButton.setVisibility(TextView.VISIBLE);
                }
                else if (result.count > 0)
                {
                    // A positive count is success: the text becomes "<Save label> <OK label>",
                    // which the InfoCard below reuses as its body.
                    errorText.setVisibility(TextView.VISIBLE);
                    String errorLabel = String.format("%s", (errorText.getHint() != null ? errorText.getHint().toString() : ""));
                    errorText.setText(String.format("%s %s", errorLabel, resources.getString(R.string.btn_ok)));

                    // update group items
                    if (groupItem == null) {
                        // An all-groups save copies the mask into every group item of the main
                        // activity, notifies each item's map and list listeners and marks each
                        // item's group as modified.
                        int size = app.mainActivity.groupItems.size();
                        for (int i=0 ; i<size ; i++) {
                            LevActivity_Main.PageState item = app.mainActivity.groupItems.get(i);

                            // update settings
                            item.privacyFlags = settingsFlags;

                            // notify listeners
                            item.mapListener.onItemChanged(item, false);
                            item.listListener.onItemChanged(item, false);
                            item.group.setModified(true);
                        }
                    }
                    else {

                        // update settings
                        groupItem.privacyFlags = settingsFlags;

                        // notify listeners
                        groupItem.mapListener.onItemChanged(groupItem, false);
                        // Single-item save does the same for just the edited item.
                        groupItem.listListener.onItemChanged(groupItem, false);
                        groupItem.group.setModified(true);
                    }

                    // mark data for reload
                    app.dataLoaded = false;
                    app.reload(methodName, false);

                    // Reports the outcome in an InfoCard built from the dialog title, the success
                    // text and the title's left drawable, before the dialog is closed.
                    new InfoCard(titleText.getText().toString(), null, null, errorText.getText().toString(), null, null, null, titleText.getCompoundDrawables()[0], null, null, null, app.mainActivity, groupId);

                    // close dialog
                    close();
                }
                else
                {
                    // show save error message
                    settingsList.setVisibility(LinearLayout.VISIBLE);
                    // Count not positive: the write returned a result, so the list and save
                    // buttons come back with "<Save label>: <result.message>" for another attempt.
                    errorText.setVisibility(TextView.VISIBLE);
                    String errorLabel = String.format("%s", (errorText.getHint() != null ? errorText.getHint().toString() : ""));
                    errorText.setText(errorLabel.concat(": ").concat(result.message));
                    dialog.buttonPositive.setVisibility(View.VISIBLE);
                    positiveButton.setVisibility(TextView.VISIBLE);
                }
            }
            catch (Exception ex)
            {
                // show fatal error
                String errorText = resources.getString(R.string.toast_problem_results);
                // Fallback when updating the result views fails; the local errorText here is a
                // String that hides the errorText field.
                promptText.setVisibility(TextView.VISIBLE);
                promptText.setText(errorText);

                app.logError(methodName, ex, null);
            }
        }
    }
}
