/*
 * Builds and shows the exit prompt. The constructor composes an "Exit <app name>" title and passes
 * it, with the yes action, to showDialog. showDialog inflates dialog_exit_ask through
 * AlertDialogWrapper, fills the text, attaches one listener per control and calls renderIntervals
 * so the interval toggles agree with the settings. The control fields are filled by showDialog and
 * then read and changed by listener classes in this package such as ServiceToggleListener and
 * LockToggleListener, so showDialog must run before any of them fires. It writes
 * app.askIgnoreBatteryOptimisation and a matching preference, and renderIntervals may rewrite the
 * stored refresh interval.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import core.AppPreferences;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;

public class ExitDialog {
    public final Lev_ThisApplication app;
    public AlertDialogWrapper dialog;
    public TextView promptText;
    public TextView batteryOptimisedText;
    public TextView batteryInstructionsText;
    public ToggleButton changeItToggle;
    public ToggleButton fixItToggle;
    public ProgressBar progressBar;
    public TextView positiveText;
    public ToggleButton exitToggle;
    public ToggleButton lockToggle;
    public ToggleButton oneMinToggle;
    public ToggleButton fiveMinToggle;
    public ToggleButton fifteenMinToggle;
    public ToggleButton sixtyMinToggle;

    public View exitAskLayout;
    public LinearLayout exitAskEditLayout;
    public LinearLayout settingsUpdateLayout;

    public final LocaleActivity owner;
    /**
     * The application's preferences object, used here only to format the unlock end time as HH:mm.
     */
    public final AppPreferences timeFormatter;
    public Resources resources;
    public Context context;

    public ExitDialog(
            final Drawable icon,
            final String title,
            final String content1,
            final String content2,
            final String progressText,
            final Runnable yes,
            final Runnable no,
            final Runnable cancel,
            LocaleActivity owner)
    {

        final String tag_ = "Dialog_ExitAsk".concat(".NEW: ");
        // Resources are resolved from LocaleHelper.appContext rather than from the owner activity,
        // and the same context is read again in showDialog.
        this.context = LocaleHelper.appContext;
        resources = context.getResources();
        app = (Lev_ThisApplication) context.getApplicationContext();
        timeFormatter = app.preferences;
        this.owner = owner;

        // Let the main activity know a dialog is opening
        if (app.mainActivity != null) {
            // Runs only when a main activity is registered on the application, so the dialog can
            // also open without one.
            app.mainActivity.prepareForDialog();
        }

        // Any exception while building the dialog is logged under tag_ and not rethrown, so
        // construction itself never throws from this block.
        try {

            // Normal exit request
            String exitTitle = String.format(
                    "%s %s",
                    resources.getString(R.string.btn_exit),
                    resources.getString(R.string.app_name)
            );

            // Passes only the title and the yes action; the null content makes showDialog build
            // the refresh-rate text itself.
            showDialog(exitTitle, null, null, yes, null, null);

        } catch (Exception ex) {
            app.logError(tag_, ex, null);
        }
    }

    /**
     * The preference write uses commit(), which writes synchronously; the lint suppression covers
     * that call.
     */
    @SuppressLint("ApplySharedPref")
    public void showDialog(
            final String title,
            final Drawable icon,
            final String content,
            final Runnable yes,
            final Runnable no,
            final Runnable cancel)
    {

        final String tag_ = "Dialog_ExitAsk".concat(".showDialog: ");
        this.context = LocaleHelper.appContext;
        resources = context.getResources();
        int enableButton, refreshRateMinutes;

        // Decide whether to ask about ignoring battery optimisation
        app.askIgnoreBatteryOptimisation = true;
        // Asking is needed only when the check is enabled, the platform is API 23 or later, and
        // the package is not yet exempt; in every other case the flag ends false.
        if (!app.batteryCheckDisabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            app.askIgnoreBatteryOptimisation = !app.powerManager.isIgnoringBatteryOptimizations(app.getPackageName());
        } else {
            app.askIgnoreBatteryOptimisation = false;
        }
        // Stores the decision under ask_ignore_battery_optimisation so other code can read it from
        // preferences as well as from the app field.
        app.preferences.edit().putBoolean("ask_ignore_battery_optimisation", app.askIgnoreBatteryOptimisation).commit();

        // Create the Builder with the R.layout...
        dialog = new AlertDialogWrapper(this.owner, R.layout.dialog_exit_ask);

        // Set the icon and content.
        View rootView = dialog.contentView;
        // The builder's title stays empty because the layout's own tvTitleText row shows it.
        dialog.builder.setTitle(null);    // title is set below
        dialog.builder.setIcon(icon);
        dialog.builder.setView(rootView);

        // Button click handlers
        dialog.builder.setPositiveButton(null, new PerformClickListener(this));
        // The built-in buttons get no label text; the visible actions come from the layout's own
        // views, such as tvDialogPositive, wired further down.
        dialog.builder.setNegativeButton(null, new CancelRunnableListener(this, no));
        dialog.builder.setNeutralButton(null, new DismissRunnableListener(this, cancel));

        // Build and show the dialog
        dialog.dialog = dialog.builder.create();
        // The created AlertDialog is stored in the wrapper before show() is called, and applyStyle
        // runs only after the dialog is showing.
        dialog.show();

        // Set the layouts
        exitAskLayout = (LinearLayout) rootView.findViewById(R.id.llExitAsk);
        dialog.applyStyle(null);

        // Set the edit flags
        exitAskEditLayout = (LinearLayout) rootView.findViewById(R.id.llExitAskEdit);
        // The edit area starts hidden and is made visible only in the battery-optimisation branch
        // below.
        exitAskEditLayout.setVisibility(View.GONE);

        // Set the text content
        promptText = (TextView) rootView.findViewById(R.id.txtPrompt);

        // Set the content text
        String contentText = content;
        // Null content means a default text is built from settings: with 300 refresh seconds it
        // reads "<refresh rate>: 5 <minutes>", and with lock enabled a second line follows.
        if (content == null) {
            // Integer division truncates: 90 seconds gives 1, which picks the singular "minute"
            // string, and 59 seconds gives 0, which takes the plural.
            refreshRateMinutes = (int)(app.settings.refreshIntervalSeconds / 60);
            // The second line shows either the six-digit PIN notice or "unlocked until" followed
            // by unlockStartTime plus unlockDuration, formatted as HH:mm.
            contentText = app.settings.lockEnabled
                ?
                    String.format(
                            "\n\n%s\n%s\n\n",
                            String.format(
                                    app.locale,
                                    "%s: %d %s",
                                    resources.getString(R.string.notification_refresh_rate),
                                    refreshRateMinutes,
                                    (refreshRateMinutes==1) ? resources.getString(R.string.notification_minute)
                                            : resources.getString(R.string.notification_minutes)
                            ),
                            app.settings.isPinRequired()
                                    ? String.format("%s",
                                    resources.getString(R.string.keypad_6_digit_pin_required)
                            )
                                    : String.format("%s %s",
                                    resources.getString(R.string.notification_unlocked_until),
                                    timeFormatter.formatTime(
                                            app.settings.unlockStartTime + app.settings.unlockDuration,
                                            "HH:mm"
                                    )
                            )
                    )
                :
                    String.format(
                            "\n\n%s\n\n",
                            String.format(
                                    app.locale,
                                    "%s: %d %s",
                                    resources.getString(R.string.notification_refresh_rate),
                                    refreshRateMinutes,
                                    (refreshRateMinutes==1) ? resources.getString(R.string.notification_minute)
                                            : resources.getString(R.string.notification_minutes)
                            )
                    );
        }
        promptText.setText(contentText);
        promptText.setVisibility(View.VISIBLE);

        // Set the "battery optimised" data.
        batteryOptimisedText = (TextView) rootView.findViewById(R.id.txtBatteryOptimised);
        batteryInstructionsText = (TextView) rootView.findViewById(R.id.txtBatteryOptimisedInstructions);
        changeItToggle = (ToggleButton) rootView.findViewById(R.id.tbChangeIt);

        // The prompt is made visible again here, but the battery branch below may hide it.
        promptText.setVisibility(View.VISIBLE);
        changeItToggle.setOnClickListener(new ToggleVisibilityListener(this));

        // Hide specialised content initially but show later if required.
        fixItToggle = (ToggleButton) rootView.findViewById(R.id.tbFixIt);
        fixItToggle.setOnClickListener(new BatteryOptimisationListener(this));

        // When exemption is to be requested, the battery text, instructions and fix-it toggle
        // replace the prompt and the change-it toggle, and the edit area is shown.
        if (app.askIgnoreBatteryOptimisation) {
            batteryOptimisedText.setVisibility(View.VISIBLE);
            batteryInstructionsText.setVisibility(View.VISIBLE);
            fixItToggle.setVisibility(View.VISIBLE);

            // Simplify the dialog.
            promptText.setVisibility(View.GONE);
            changeItToggle.setVisibility(View.GONE);
            exitAskEditLayout.setVisibility(View.VISIBLE);

            // Set the explanation text.
            String batteryText1 = String.format(
                "%s",
                resources.getString(R.string.yesno_ignore_battery_optimisation_strong)
            );
            // The instructions join the settings label and three instruction strings, inserting
            // the app label after the second and third of them.
            String batteryText2 = String.format(
                "%s\n%s\n%s %s\n%s %s",
                resources.getString(R.string.action_settings),
                resources.getString(R.string.yesno_ignore_battery_optimisation_instructions1),
                resources.getString(R.string.yesno_ignore_battery_optimisation_instructions2a),
                app.appLabel,
                resources.getString(R.string.yesno_ignore_battery_optimisation_instructions3),
                app.appLabel
            );
            batteryOptimisedText.setText(batteryText1);
            batteryInstructionsText.setText(batteryText2);

        // Or hide it completely
        } else {
            batteryOptimisedText.setVisibility(View.GONE);
            batteryInstructionsText.setVisibility(View.GONE);
            fixItToggle.setVisibility(View.GONE);
        }

        // Hide the extra text fields
        TextView content2Text = (TextView) rootView.findViewById(R.id.txtContent2);
        content2Text.setVisibility(View.GONE);
        rootView.findViewById(R.id.txtError).setVisibility(View.GONE);

        // Hide the progress bar
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // Set the title text
        ((TextView) rootView.findViewById(R.id.tvTitleText)).setText(title);

        // Title row click handler
        rootView.findViewById(R.id.llTitleRow).setOnClickListener(
                new ForwardActionListener(this)
        );

        // Initialise the positive button handler
        positiveText = (TextView) rootView.findViewById(R.id.tvDialogPositive);
        // The positive text view, not a builder button, carries the yes action, together with tag_
        // for logging.
        positiveText.setOnClickListener(new ConfirmActionClickListener(this, yes, tag_));
        positiveText.setVisibility(View.VISIBLE);

        // Initialise controls
        exitToggle = (ToggleButton) rootView.findViewById(R.id.tbExit);
        // setToggleText on the application object sets the exit toggle's label text.
        app.setToggleText(exitToggle, resources.getString(R.string.yesno_stop_services));
        exitToggle.setOnClickListener(new ServiceToggleListener(this));

        lockToggle = (ToggleButton) rootView.findViewById(R.id.tbLock);
        lockToggle.setOnClickListener(new LockToggleListener(this));
        // The lock toggle always starts unchecked and is shown only when locking is enabled in
        // settings.
        lockToggle.setChecked(false);
        enableButton = app.settings.lockEnabled ? View.VISIBLE : View.GONE;
        lockToggle.setVisibility(enableButton);

        // Set the update intervals
        settingsUpdateLayout = (LinearLayout) rootView.findViewById(R.id.llSettingsUpdate);
        // The interval row starts visible; ServiceToggleListener hides it whenever the exit toggle
        // is checked.
        settingsUpdateLayout.setVisibility(View.VISIBLE);

        oneMinToggle = (ToggleButton) rootView.findViewById(R.id.tb1min);
        oneMinToggle.setOnClickListener(new DelayedRetryClick(this));

        fiveMinToggle = (ToggleButton) rootView.findViewById(R.id.tb5min);
        fiveMinToggle.setOnClickListener(new ShortDelayClickListener(this));

        fifteenMinToggle = (ToggleButton) rootView.findViewById(R.id.tb15min);
        fifteenMinToggle.setOnClickListener(new MediumDelayClickListener(this));

        sixtyMinToggle = (ToggleButton) rootView.findViewById(R.id.tb60min);
        sixtyMinToggle.setOnClickListener(new LongDelayClickListener(this));

        // Ensure the settings are in a consistent state.
        renderIntervals();

        // Reflect the current service state in the exit toggle
        exitToggle.setChecked(!app.settings.servicesRunning);
        // Just above, the exit toggle is set checked when services are already stopped; after it
        // is refreshed it is enabled only while services run, so it cannot be switched when
        // nothing runs.
        app.refreshOptionButton(exitToggle);
        exitToggle.setEnabled(app.settings.servicesRunning);

    }

    /**
     * Checks exactly one of the four interval toggles, matching the stored refresh interval in
     * whole minutes, and refreshes the look of all four.
     */
    public void renderIntervals() {
        final String tag_ = "Dialog_ExitAsk".concat(String.format(".%s: ", "renderSettings"));
        ToggleButton activeToggle;

        // Highlight the proposed new interval, (including special case where value is not in the list)
        int refreshRateMinutes = (int)(app.settings.refreshIntervalSeconds / 60);
        // All four toggles are cleared first, so only the one chosen below ends up checked.
        oneMinToggle.setChecked(false);
        fiveMinToggle.setChecked(false);
        fifteenMinToggle.setChecked(false);
        sixtyMinToggle.setChecked(false);
        // Example: 900 seconds gives 15 and checks the 15-minute toggle, and 119 seconds truncates
        // to 1 and checks the 1-minute toggle.
        if (refreshRateMinutes == 1) {
            activeToggle = oneMinToggle;
        } else if (refreshRateMinutes == 5) {
            activeToggle = fiveMinToggle;
        } else if (refreshRateMinutes == 15) {
            activeToggle = fifteenMinToggle;
        } else if (refreshRateMinutes == 60){
            activeToggle = sixtyMinToggle;
        } else {
            // Default to five minutes
            activeToggle = fiveMinToggle;
            // Any other value, such as 600 seconds (10 minutes), is rewritten to 300 seconds so
            // the stored setting matches the highlighted five-minute toggle.
            app.settings.setRefreshIntervalSeconds(5 * 60);
        }
        activeToggle.setChecked(true);

        // Refresh each interval toggle
        app.refreshOptionButton(oneMinToggle);
        app.refreshOptionButton(fiveMinToggle);
        app.refreshOptionButton(fifteenMinToggle);
        app.refreshOptionButton(sixtyMinToggle);
    }
}
