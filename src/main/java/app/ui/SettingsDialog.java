/*
 * Builds and shows a settings dialog over a host activity, binding toggle buttons to settings held
 * on the application object and its tmm member. The constructor readies the main activity and
 * calls showDialog. showDialog builds the view through AlertDialogWrapper, wires a listener to
 * each toggle and ends with renderSettings, which sets every toggle from the stored state.
 * Listeners write choices back to tmm or to app fields, and unit choices are also saved to
 * sharedPreferences by saveUnitsPrefs. Orientation choices go through a confirmation MessageDialog
 * before orientationRunnable applies them, and every close path goes through closeDialog, which
 * reports sensor changes first.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.LevActivity_Main;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;
import com.torrenia.mobility.levmobility.MessageDialog;

import core.AppLogger;
import core.AppPreferences;

/**
 * Every toggle field is assigned inside showDialog, so renderSettings and saveUnitsPrefs can only
 * run after showDialog has got past the last findViewById; earlier, they would hit null fields.
 */
public class SettingsDialog
{

    /**
     * Application object that owns the settings state this dialog reads and writes: the tmm
     * settings, the unit flags, screenOrientation and sharedPreferences.
     */
    public final Lev_ThisApplication app;
    public final AppPreferences prefs;
    /**
     * Activity passed to AlertDialogWrapper as the dialog's parent, and the one that launches the
     * system notification settings screen.
     */
    public final LocaleActivity host;



    /**
     * Container of the three sensor toggles, hidden as a whole when sensors are off or the
     * platform is below Lollipop.
     */
    public LinearLayout bluetoothLayout;
    public ToggleButton sensorScanButton;
    public ToggleButton blueMaestroScanButton;
    public ToggleButton blueMaestroLoggingButton;
    public ToggleButton oneMinButton;
    public ToggleButton fiveMinButton;
    public ToggleButton fifteenMinButton;
    public ToggleButton sixtyMinButton;
    public ToggleButton syncWifiOnlyButton;
    public ToggleButton sosStartPageButton;
    public ToggleButton muteNotificationsButton;
    public ToggleButton changePinButton;
    public ToggleButton tipMenuButton;
    public ToggleButton localeButton;
    public ToggleButton portraitButton;
    public ToggleButton landscapeButton;
    public ToggleButton sensorButton;
    public ToggleButton kmPerHourButton;
    public ToggleButton milesPerHourButton;
    public ToggleButton metricButton;
    public ToggleButton milesMetersButton;
    public ToggleButton milesYardsButton;
    public ToggleButton milesFeetButton;
    public ToggleButton celsiusButton;
    public ToggleButton fahrenheitButton;

    /**
     * Taken from LocaleHelper.appContext in both the constructor and showDialog, so strings follow
     * that context's configuration rather than the host's.
     */
    public Resources resources;
    public Context context;

    /**
     * Set to true only by the three sensor toggles; closeDialog reads it to decide whether the
     * main activity hears about the change.
     */
    public boolean settingsChanged = false;

    /**
     * Wrapper that holds the builder, the content view and the created AlertDialog; closeDialog
     * dismisses through it.
     */
    public AlertDialogWrapper dialog;

    /**
     * Construction alone shows the dialog. Any exception from showDialog is logged and swallowed,
     * so the constructor returns normally even when the dialog could not be built.
     */
    public SettingsDialog(LocaleActivity host)
    {
        String TAG = "Dialog_Settings" + ".NEW: ";
        context = LocaleHelper.appContext;
        resources = context.getResources();
        // The cast sits outside the try, so an application class that is not Lev_ThisApplication
        // throws ClassCastException out of the constructor rather than being logged.
        app = (Lev_ThisApplication) context.getApplicationContext();
        prefs = app.preferences;
        this.host = host;

        // The main activity is prepared only when one exists; the dialog is still built when it is
        // null.
        if (app.mainActivity != null){app.mainActivity.prepareForDialog();}

        try{ showDialog();
        }catch(Exception ex) {app.logError(TAG, ex, null);}
    }

    /**
     * The whole body is inside one try, so an exception midway leaves the rows after the failing
     * one without listeners and skips renderSettings, with the error going only to app.logError.
     */
    public final void showDialog()
    {
            String TAG = "Dialog_Settings" + ".showDialog: ";
        try{
            // Resources come from the application-wide context held in LocaleHelper, not from
            // the host activity.
            context = LocaleHelper.appContext;
            resources = context.getResources();
            String title = resources.getString(R.string.main_menu_settings);

            // The wrapper inflates dialog_settings with the host as parent; contentView is that
            // inflated layout, and every findViewById below searches it.
            dialog = new AlertDialogWrapper(host, R.layout.dialog_settings);
            View view = dialog.contentView;

            androidx.appcompat.app.AlertDialog.Builder builder = dialog.builder;
            // The builder title is cleared because the layout has its own title row, filled from
            // main_menu_settings further down.
            builder.setTitle(null);
            builder.setView(view);

            // Positive, negative and neutral buttons all route through closeDialog, so none of
            // them skips the settingsChanged report.
            builder.setPositiveButton(null, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {closeDialog();}
            });
            builder.setNegativeButton(null, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {closeDialog();}
            });
            builder.setNeutralButton(null, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {closeDialog();}
            });

            // The AlertDialog must be created from the builder before show; it is shown here and
            // again at the end, after renderSettings has set the toggles.
            dialog.dialog= builder.create();

            dialog.show();

           LinearLayout llRoot = (LinearLayout) view.findViewById(R.id.llSettings);
            dialog.applyStyle(null);

            ((TextView) view.findViewById(R.id.tvTitleText)).setText(title);
            view.findViewById(R.id.llTitleRow).setOnClickListener(new View.OnClickListener()
            {
                // Tapping the title row closes the dialog through closeDialog, so a changed
                // sensor setting is still reported.
                @Override
                public void onClick(View v) {closeDialog();}
            });

            // The tip menu toggle is hidden but still wired and still set by renderSettings from
            // tmm.showTipMenu.
            tipMenuButton = (ToggleButton) view.findViewById(R.id.tbShowTipMenu);
            tipMenuButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) { app.refreshOptionButton((ToggleButton)v); app.tmm.setShowTipMenu(tipMenuButton.isChecked()); }
            });
            tipMenuButton.setVisibility(View.GONE);

            // Change PIN is a one-shot action, not a stored toggle: renderSettings always shows it
            // unchecked.
            changePinButton = (ToggleButton) view.findViewById(R.id.tbChangePinCode);
            changePinButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) { app.refreshOptionButton((ToggleButton)v);
                    // The dialog is closed first so any sensor change is reported, then the PIN
                    // request flag is set before the main activity's restartRunnable runs.
                    closeDialog();
                    app.tmm.changePinCodeRequested = true;
                    app.mainActivity.restartRunnable.run();
                }
            });

            // The label comes from settings_mute_notifications via app.setToggleText, not from the
            // layout.
            muteNotificationsButton = (ToggleButton) view.findViewById(R.id.tbMuteNotifications);
            app.setToggleText(muteNotificationsButton, resources.getString(R.string.settings_mute_notifications));
            muteNotificationsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    ToggleButton tb = (ToggleButton) v;
                    // Below Android O (API 26) the toggle sets the app's own mute flag. On O and
                    // later the toggle is forced off, mute is stored as false, and the system
                    // per-app notification settings screen for this package opens; that intent
                    // action exists only from API 26.
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){app.refreshOptionButton(tb); app.tmm.setMuteNotifications(muteNotificationsButton.isChecked()); }
                    else {tb.setChecked(false); app.refreshOptionButton(tb); app.tmm.setMuteNotifications(muteNotificationsButton.isChecked()) ;
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                        host.startActivity(intent);
                    }
                }
            });


            // The SOS start-page toggle is hidden, and each time the dialog opens it is forced on
            // and setShowSOSonStartPage(true) is written, so renderSettings then shows it checked.
            sosStartPageButton = (ToggleButton) view.findViewById(R.id.tbShowSOSonStartPage);
            sosStartPageButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) { app.refreshOptionButton((ToggleButton)v); app.tmm.setShowSOSonStartPage(sosStartPageButton.isChecked()); }
            });
            sosStartPageButton.setVisibility(View.GONE);
        sosStartPageButton.setChecked(true);
        app.refreshOptionButton(sosStartPageButton);
        app.tmm.setShowSOSonStartPage(sosStartPageButton.isChecked());

            syncWifiOnlyButton = (ToggleButton) view.findViewById(R.id.tbSyncSystemLogOnWifiOnly);
            syncWifiOnlyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) { app.refreshOptionButton((ToggleButton)v);
                    app.tmm.setSyncSystemLogOnWifiOnly(syncWifiOnlyButton.isChecked());
                }
            });

            // Bluetooth settings
            bluetoothLayout = (LinearLayout) view.findViewById(R.id.llSettingsBluetooth);

            // Scan and logging labels are built as two localized words joined by a space,
            // formatted with app.locale.
            sensorScanButton = (ToggleButton) view.findViewById(R.id.tbSensorScanning);
            app.setToggleText(sensorScanButton, String.format(app.locale, "%s %s", resources.getString(R.string.settings_sensor), resources.getString(R.string.settings_scanning)));

            blueMaestroScanButton = (ToggleButton) view.findViewById(R.id.tbBlueMaestroScanning);
            app.setToggleText(blueMaestroScanButton, String.format(app.locale, "%s %s", resources.getString(R.string.settings_bluemaestro), resources.getString(R.string.settings_scanning)));

            blueMaestroLoggingButton = (ToggleButton) view.findViewById(R.id.tbBlueMaestroLogging);
            app.setToggleText(blueMaestroLoggingButton, String.format(app.locale, "%s %s", resources.getString(R.string.settings_bluemaestro), resources.getString(R.string.settings_logging)));

            // hide the whole section if sensors are not in use
            if (!app.sensorsEnabled  && !app.bluetoothSettings.enabled)
            {
                bluetoothLayout.setVisibility(View.GONE);
            }
            else
            {
                // Each sensor toggle stores its state in tmm, sets settingsChanged, then
                // re-renders so the dependent rows update; turning sensor scanning off hides both
                // BlueMaestro toggles on that render.
                sensorScanButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ToggleButton tb = (ToggleButton) v;
                        app.refreshOptionButton(tb);
                        app.tmm.setSensorScanning(sensorScanButton.isChecked());
                        settingsChanged = true;
                        renderSettings();
                    }
                });
                blueMaestroScanButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ToggleButton tb = (ToggleButton) v;
                        app.refreshOptionButton(tb);
                        app.tmm.setBlueMaestroScanning(blueMaestroScanButton.isChecked());
                        settingsChanged = true;
                        renderSettings();
                    }
                });
                blueMaestroLoggingButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ToggleButton tb = (ToggleButton) v;
                        app.refreshOptionButton(tb);
                        app.tmm.setBlueMaestroLogging(blueMaestroLoggingButton.isChecked());
                        settingsChanged = true;
                        renderSettings();
                    }
                });

                // Below API 21 the section stays hidden even when sensors are enabled, though its
                // listeners are already attached.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                { bluetoothLayout.setVisibility(View.GONE); }
                else { bluetoothLayout.setVisibility(View.VISIBLE); }
            }
            // end of Bluetooth settings

            oneMinButton = (ToggleButton) view.findViewById(R.id.tb1min);
            // Intervals are passed in seconds (60, 300, 900, 3600); renderSettings divides by 60
            // to pick the checked button, so these listeners never check a button themselves.
            oneMinButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) { app.tmm.setUpdateInterval(60L);  renderSettings(); }
            });

            fiveMinButton = (ToggleButton) view.findViewById(R.id.tb5min);
            fiveMinButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) { app.tmm.setUpdateInterval(300L);  renderSettings(); }
            });

            fifteenMinButton = (ToggleButton) view.findViewById(R.id.tb15min);
            fifteenMinButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {app.tmm.setUpdateInterval(900L);  renderSettings(); }
            });

            sixtyMinButton = (ToggleButton) view.findViewById(R.id.tb60min);
            sixtyMinButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) { app.tmm.setUpdateInterval(3600L);  renderSettings(); }
            });

            // The orientation, update, units and other sections are shown on every open; group
            // view mode and time format are hidden.
            view.findViewById(R.id.llSettingsOrientation).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llSettingsUpdate).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llSettingsUnits).setVisibility(View.VISIBLE);
            view.findViewById(R.id.llSettingsOther).setVisibility(View.VISIBLE);

            view.findViewById(R.id.llGroupViewMode).setVisibility(View.GONE);
            view.findViewById(R.id.llTimeFormat).setVisibility(View.GONE);


        // The locale toggle works as a button: it is unchecked on click and on setup, opens
        // LocaleDialog on the main activity, and closes this dialog.
        localeButton = (ToggleButton)  view.findViewById(R.id.tb_locale);
        localeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // TAG is the showDialog local captured by the listener, so the event is logged
                    // under the showDialog tag.
                    app.logEvent(TAG, "pressed tb_locale", AppLogger.USER_ACTION,R.id.tb_locale);
                    localeButton.setChecked(false);

                    new LocaleDialog(resources.getString(R.string.dialog_locale_select_language), app.mainActivity, false, true);
                    closeDialog();
                }
            });
            localeButton.setEnabled(true);
           localeButton.setVisibility(View.VISIBLE);
           localeButton.setChecked(false);

            // The label pairs the language code with its name in that language; for a German app
            // locale it reads "de : Deutsch", for English "en : English".
            String s = String.format(app.locale, "%s : %s", app.locale.getLanguage(), app.locale.getDisplayLanguage(app.locale));
            app.setToggleText(localeButton, s);





            // The three orientation toggles act as one radio group: a click checks only the chosen
            // button before asking for confirmation, and orientationRunnable later reads which one
            // is checked.
            portraitButton = (ToggleButton) view.findViewById(R.id.tbPortrait);
            landscapeButton = (ToggleButton) view.findViewById(R.id.tbLandscape);
            sensorButton = (ToggleButton) view.findViewById(R.id.tbSensor);
            portraitButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    portraitButton.setChecked(true);
                    landscapeButton.setChecked(false);
                    sensorButton.setChecked(false);
                    app.refreshOptionButton(portraitButton);
                    app.refreshOptionButton(landscapeButton);
                    app.refreshOptionButton(sensorButton);

                    String title = resources.getString(R.string.settings_screen_orientation);

                    String msg = resources.getString(R.string.settings_set_orientation_to);
                    // settings_set_orientation_to is a format string that receives the chosen
                    // orientation's display name; this format uses the default locale, not
                    // app.locale.
                    msg = String.format(msg, resources.getString(R.string.settings_orientation_portrait));
                    // orientationRunnable and refreshRunnable are handed to MessageDialog along
                    // with the Set and Cancel labels; refreshRunnable re-renders from
                    // app.screenOrientation and so restores the previous selection.
                    new MessageDialog(title, null, msg, null, resources.getString(R.string.btn_set), null, resources.getString(R.string.btn_cancel), orientationRunnable, null, refreshRunnable, app.mainActivity, null);
                }
            });
            landscapeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    portraitButton.setChecked(false);
                    landscapeButton.setChecked(true);
                    sensorButton.setChecked(false);
                    app.refreshOptionButton(portraitButton);
                    app.refreshOptionButton(landscapeButton);
                    app.refreshOptionButton(sensorButton);

                    String title = resources.getString(R.string.settings_screen_orientation);
                    String msg = resources.getString(R.string.settings_set_orientation_to);
                    msg = String.format(msg, resources.getString(R.string.settings_orientation_landscape));
                    new MessageDialog(title, null, msg, null, resources.getString(R.string.btn_set), null, resources.getString(R.string.btn_cancel), orientationRunnable, null, refreshRunnable, app.mainActivity, null);
                }
            });
            sensorButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    portraitButton.setChecked(false);
                    landscapeButton.setChecked(false);
                    sensorButton.setChecked(true);
                    app.refreshOptionButton(portraitButton);
                    app.refreshOptionButton(landscapeButton);
                    app.refreshOptionButton(sensorButton);

                    String title = resources.getString(R.string.settings_screen_orientation);

                    String msg = resources.getString(R.string.settings_set_orientation_to);
                    msg = String.format(msg, resources.getString(R.string.settings_orientation_sensor));
                    new MessageDialog(title, null, msg, null, resources.getString(R.string.btn_set), null, resources.getString(R.string.btn_cancel), orientationRunnable, null, refreshRunnable, app.mainActivity, null);
                }
            });

            // Speed units form a two-way radio group. The checked states must be set before
            // saveUnitsPrefs, because that method reads them back as the source of truth.
            kmPerHourButton = (ToggleButton) view.findViewById(R.id.tbUnitsKilometersPerHour);
            milesPerHourButton = (ToggleButton) view.findViewById(R.id.tbUnitsMilesPerHour);
            kmPerHourButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    kmPerHourButton.setChecked(true);
                    milesPerHourButton.setChecked(false);
                    app.refreshOptionButton(kmPerHourButton);
                    app.refreshOptionButton(milesPerHourButton);
                    saveUnitsPrefs();
                }
            });
            milesPerHourButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    kmPerHourButton.setChecked(false);
                    milesPerHourButton.setChecked(true);
                    app.refreshOptionButton(kmPerHourButton);
                    app.refreshOptionButton(milesPerHourButton);
                    saveUnitsPrefs();
                }
            });

            metricButton = (ToggleButton) view.findViewById(R.id.tbUnitsMetric);
            // Each distance label is two lines, the long unit above the short one, such as km over
            // m.
            String text =String.format("%s\n%s", resources.getString(R.string.units_dist_km), resources.getString(R.string.units_dist_m));
            app.setToggleText(metricButton, text);
            // This listener touches milesMetersButton, milesYardsButton and milesFeetButton, which
            // are assigned further down; that works because clicks arrive only after showDialog
            // has assigned them.
            metricButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    metricButton.setChecked(true);
                    milesMetersButton.setChecked(false);
                    milesYardsButton.setChecked(false);
                    milesFeetButton.setChecked(false);
                    app.refreshOptionButton(metricButton);
                    app.refreshOptionButton(milesMetersButton);
                    app.refreshOptionButton(milesYardsButton);
                    app.refreshOptionButton(milesFeetButton);
                    saveUnitsPrefs();
                }
            });

            // Miles with meters is the second of four mutually exclusive distance options; each of
            // the four listeners sets all four states explicitly.
            milesMetersButton = (ToggleButton) view.findViewById(R.id.tbUnitsMilesMeters);
            text =  String.format("%s\n%s", resources.getString(R.string.units_dist_mi), resources.getString(R.string.units_dist_m));
            app.setToggleText(milesMetersButton, text);
            milesMetersButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    metricButton.setChecked(false);
                    milesMetersButton.setChecked(true);
                    milesYardsButton.setChecked(false);
                    milesFeetButton.setChecked(false);
                    app.refreshOptionButton(metricButton);
                    app.refreshOptionButton(milesMetersButton);
                    app.refreshOptionButton(milesYardsButton);
                    app.refreshOptionButton(milesFeetButton);
                    saveUnitsPrefs();
                }
            });

            milesYardsButton = (ToggleButton) view.findViewById(R.id.tbUnitsMilesYards);
            text =String.format("%s\n%s", resources.getString(R.string.units_dist_mi), resources.getString(R.string.units_dist_yd));
            app.setToggleText(milesYardsButton,  text);
            milesYardsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    metricButton.setChecked(false);
                    milesMetersButton.setChecked(false);
                    milesYardsButton.setChecked(true);
                    milesFeetButton.setChecked(false);
                    app.refreshOptionButton(metricButton);
                    app.refreshOptionButton(milesMetersButton);
                    app.refreshOptionButton(milesYardsButton);
                    app.refreshOptionButton(milesFeetButton);
                    saveUnitsPrefs();
                }
            });

            milesFeetButton = (ToggleButton) view.findViewById(R.id.tbUnitsMilesFeet);
            text = String.format("%s\n%s", resources.getString(R.string.units_dist_mi), resources.getString(R.string.units_dist_ft));
            app.setToggleText(milesFeetButton, text);
            milesFeetButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    metricButton.setChecked(false);
                    milesMetersButton.setChecked(false);
                    milesYardsButton.setChecked(false);
                    milesFeetButton.setChecked(true);
                    app.refreshOptionButton(metricButton);
                    app.refreshOptionButton(milesMetersButton);
                    app.refreshOptionButton(milesYardsButton);
                    app.refreshOptionButton(milesFeetButton);
                    saveUnitsPrefs();
                }
            });

            // Temperature units form a two-way radio group handled the same way as speed.
            celsiusButton = (ToggleButton) view.findViewById(R.id.tbUnitsCelsius);
            fahrenheitButton = (ToggleButton) view.findViewById(R.id.tbUnitsFahrenheit);
            celsiusButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    celsiusButton.setChecked(true);
                    fahrenheitButton.setChecked(false);
                    app.refreshOptionButton(celsiusButton);
                    app.refreshOptionButton(fahrenheitButton);
                    saveUnitsPrefs();
                }
            });
            fahrenheitButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    celsiusButton.setChecked(false);
                    fahrenheitButton.setChecked(true);
                    app.refreshOptionButton(celsiusButton);
                    app.refreshOptionButton(fahrenheitButton);
                    saveUnitsPrefs();
                }
            });
            // renderSettings uses every toggle field, so it has to run after the last assignment
            // above; run earlier, it would throw and the catch would log the error and leave the
            // dialog unrendered.
            renderSettings();
            dialog.show();

    }catch (Exception ex) {app.logError(TAG, ex, null);}

    }

     /**
      * Every close path (dialog buttons, title row, change PIN, locale, orientation) goes through
      * here. The main activity hears about settings only if a sensor toggle changed and that
      * activity exists.
      */
     public void closeDialog()
    {
        if(settingsChanged && app.mainActivity != null) app.mainActivity.onSettingsChanged();
        dialog.dismiss();
    }

    /**
     * Sets every toggle from the stored state and can also write to tmm. It runs at the end of
     * showDialog, after interval and sensor clicks, and through refreshRunnable.
     */
    public void renderSettings()
    {
       String TAG = "Dialog_Settings" + ".renderSettings: ";

       // Integer division maps seconds to minutes by truncation: 300 gives 5, and 90 gives 1,
       // which checks the one-minute button while leaving 90 stored.
       int min = (int) (app.tmm.updateInterval/60);
        oneMinButton.setChecked(false);
        fiveMinButton.setChecked(false);
        fifteenMinButton.setChecked(false);
        sixtyMinButton.setChecked(false);
        switch(min)
        {
            case 1: oneMinButton.setChecked(true);break;
            case 5: fiveMinButton.setChecked(true);break;
            case 15: fifteenMinButton.setChecked(true);break;
            case 60: sixtyMinButton.setChecked(true);break;
            // Any minute count outside 1, 5, 15 and 60 resets the stored interval to 300 seconds,
            // so opening the dialog can change the setting; 120 seconds, for example, becomes 300.
            default:
                app.tmm.setUpdateInterval(300L);                fiveMinButton.setChecked(true);break;
        }
        app.refreshOptionButton(oneMinButton);
        app.refreshOptionButton(fiveMinButton);
        app.refreshOptionButton(fifteenMinButton);
        app.refreshOptionButton(sixtyMinButton);

        sensorScanButton.setChecked(app.tmm.sensorScanning);
        app.refreshOptionButton(sensorScanButton);
        blueMaestroScanButton.setChecked(app.tmm.blueMaestroScanning);
        app.refreshOptionButton(blueMaestroScanButton);
        blueMaestroLoggingButton.setChecked(app.tmm.blueMaestroLogging);
        app.refreshOptionButton(blueMaestroLoggingButton);

        // BlueMaestro scanning shows only while sensor scanning is on, and BlueMaestro logging
        // only while both are on.
        blueMaestroScanButton.setVisibility(app.tmm.sensorScanning ? View.VISIBLE : View.GONE);
        blueMaestroLoggingButton.setVisibility(app.tmm.sensorScanning && app.tmm.blueMaestroScanning ? View.VISIBLE : View.GONE);

        syncWifiOnlyButton.setChecked(app.tmm.syncSystemLogOnWifiOnly);
        app.refreshOptionButton(syncWifiOnlyButton);

        sosStartPageButton.setChecked(app.tmm.showSOSonStartPage);
        app.refreshOptionButton(sosStartPageButton);

        muteNotificationsButton.setChecked(app.tmm.muteNotifications);
        app.refreshOptionButton(muteNotificationsButton);

        changePinButton.setChecked(false);
        app.refreshOptionButton(changePinButton);

        tipMenuButton.setChecked(app.tmm.showTipMenu);
        app.refreshOptionButton(tipMenuButton);

        // The orientation strings must match exactly the values orientationRunnable stores; any
        // other value leaves all three unchecked.
        portraitButton.setChecked(app.screenOrientation.equals("Portrait"));
        landscapeButton.setChecked(app.screenOrientation.equals("Landscape"));
        sensorButton.setChecked(app.screenOrientation.equals("Sensor"));
        app.refreshOptionButton(portraitButton);
        app.refreshOptionButton(landscapeButton);
        app.refreshOptionButton(sensorButton);

        // Unit toggles mirror the app flags as they are, so they show whatever combination is
        // stored without checking that one option per group is on.
        kmPerHourButton.setChecked(app.isUnitsKilometersPerHour);
        milesPerHourButton.setChecked(app.isUnitsMilesPerHour);
        metricButton.setChecked(app.isUnitsMetric);
        milesMetersButton.setChecked(app.isUnitsMilesMeters);
        milesYardsButton.setChecked(app.isUnitsMilesYards);
        milesFeetButton.setChecked(app.isUnitsMilesFeet);
        celsiusButton.setChecked(app.isUnitsCelsius);
        fahrenheitButton.setChecked(app.isUnitsFahrenheit);
        app.refreshOptionButton(kmPerHourButton);
        app.refreshOptionButton(milesPerHourButton);
        app.refreshOptionButton(metricButton);
        app.refreshOptionButton(milesMetersButton);
        app.refreshOptionButton(milesYardsButton);
        app.refreshOptionButton(milesFeetButton);
        app.refreshOptionButton(celsiusButton);
        app.refreshOptionButton(fahrenheitButton);

    }

    /**
     * Copies all eight unit toggle states into the app fields, then writes the same eight booleans
     * under keys named after those fields, whichever group changed.
     */
    public void saveUnitsPrefs()
    {
        app.isUnitsKilometersPerHour = kmPerHourButton.isChecked();
        app.isUnitsMilesPerHour = milesPerHourButton.isChecked();
        app.isUnitsMetric = metricButton.isChecked();
        app.isUnitsMilesMeters = milesMetersButton.isChecked();
        app.isUnitsMilesYards = milesYardsButton.isChecked();
        app.isUnitsMilesFeet = milesFeetButton.isChecked();
        app.isUnitsCelsius = celsiusButton.isChecked();
        app.isUnitsFahrenheit = fahrenheitButton.isChecked();
        SharedPreferences.Editor editor = app.sharedPreferences.edit();
        editor.putBoolean("isUnitsKilometersPerHour", app.isUnitsKilometersPerHour);
        editor.putBoolean("isUnitsMilesPerHour", app.isUnitsMilesPerHour);
        editor.putBoolean("isUnitsMetric",  app.isUnitsMetric);
        editor.putBoolean("isUnitsMilesMeters",  app.isUnitsMilesMeters);
        editor.putBoolean("isUnitsMilesYards",  app.isUnitsMilesYards);
        editor.putBoolean("isUnitsMilesFeet",  app.isUnitsMilesFeet);
        editor.putBoolean("isUnitsCelsius",  app.isUnitsCelsius);
        editor.putBoolean("isUnitsFahrenheit",  app.isUnitsFahrenheit);
        // commit writes synchronously on the calling thread, so the values are stored before the
        // click handler returns.
        editor.commit();
    }

    /**
     * Closes this dialog first, then works out the chosen orientation. Only when a restart is
     * needed does it store the choice and show a restart prompt.
     */
    public final Runnable orientationRunnable = new Runnable()
    {
        @Override
        public void run() {

            String TAG = "Dialog_Settings" + ".RunnableChangeOrientation.run: ";
            closeDialog();
            // Defaults to Portrait. The checks run in order, so Sensor wins if both it and
            // Landscape were checked.
            String value = "Portrait";
            if (landscapeButton.isChecked()) {
                value = "Landscape";
            }
            if (sensorButton.isChecked()) {
                value = "Sensor";
            }
            // a restart is needed when the new orientation differs from the current one
            boolean isRestartRequired = (app.isLandscape() && !value.equals("Landscape")) || (!app.isLandscape() && !value.equals("Portrait")) || !value.equals(app.screenOrientation);
            // A restart is needed when the choice differs from the current layout or from the
            // stored setting. Choosing Sensor therefore always asks for a restart. When the choice
            // matches both, neither the preference nor app.screenOrientation is changed.
            if (isRestartRequired)
            {
                // screenOrientation is updated if any of the three activities exists; with none,
                // only the stored preference changes.
                if(app.secondaryActivity != null) app.screenOrientation = value;
                if(app.mainActivity != null) app.screenOrientation = value;
                if(app.tertiaryActivity != null) app.screenOrientation = value;
                SharedPreferences.Editor edit = app.sharedPreferences.edit();
                edit.putString("lp_screenorientation", value);
                edit.commit();
                String msg = resources.getString(R.string.settings_screen_orientation_restart);
                // The restart prompt offers the main activity's restartRunnable and
                // refreshRunnable; backing out re-renders this dialog's toggles, though the new
                // orientation is already stored.
                new MessageDialog(resources.getString(R.string.app_name), null, msg, null, resources.getString(R.string.btn_restart), null, resources.getString(R.string.btn_cancel), app.mainActivity.restartRunnable, null,refreshRunnable,app.mainActivity,null);

            }
        }
    };

    /**
     * Re-reads all settings into the toggles. It is used as the cancel action so unconfirmed
     * orientation clicks are reverted to the stored state.
     */
    public final Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run() {
         renderSettings();
        }
    };



}
