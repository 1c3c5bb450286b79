package app.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;

import core.AppLogger;

/**
 * Asks for consent to use this device's location in the groups. The toggle stores the consent
 * (Lev_ThisApplication.applyLocationConsent), the settings button opens the app's page of the
 * system settings, Save asks for the location permission when consent is on and it is missing,
 * No withdraws the consent and Later closes the dialog. Opened from the consent button of the
 * main screen's menu, which the Me section's consent toggle opens.
 */
public class LocationConsentDialog {
    public static final String TAG = "Dialog_LocationConsent";

    public final Lev_ThisApplication app;
    /** Where the button listeners log their actions. */
    public final Lev_ThisApplication logger;
    public final LocaleActivity owner;
    public AlertDialogWrapper dialogHolder;
    public ToggleButton consentToggle;
    public TextView positiveText, neutralText;

    /** The negative button: consent is withdrawn and stored. */
    public final Runnable denyConsent = new Runnable() {
        @Override
        public void run() {
            consentToggle.setChecked(false);
            app.applyLocationConsent(consentToggle);
            refreshPage();
        }
    };

    public LocationConsentDialog(LocaleActivity owner) {
        final String logTag = TAG.concat(".NEW: ");
        this.owner = owner;
        this.app = (Lev_ThisApplication) owner.getApplicationContext();
        this.logger = app;
        try {
            if (app.mainActivity != null) app.mainActivity.prepareForDialog();
            dialogHolder = new AlertDialogWrapper(owner, R.layout.dialog_location_consent);
            View content = dialogHolder.contentView;

            AlertDialog.Builder builder = dialogHolder.builder;
            builder.setTitle(dialogHolder.resources.getString(R.string.group_menu_location_consent_title));
            builder.setView(content);
            // The positive button gets its own listener after show(), so that it saves first.
            builder.setPositiveButton(dialogHolder.resources.getString(R.string.btn_save), null);
            builder.setNegativeButton(dialogHolder.resources.getString(R.string.btn_no),
                    new NegativeActionListener(this, denyConsent, logTag, "deny"));
            dialogHolder.dialog = builder.create();

            consentToggle = (ToggleButton) content.findViewById(R.id.tbLocationConsent);
            consentToggle.setChecked(!app.isConsentDenied());
            consentToggle.setOnClickListener(new ToggleStateClickListener(this));
            content.findViewById(R.id.btnAppSettings2).setOnClickListener(new OpenAppSettingsClickListener(this, logTag));
            positiveText = (TextView) content.findViewById(R.id.tvDialogPositive);
            positiveText.setOnClickListener(new ActionClickListener(this));
            neutralText = (TextView) content.findViewById(R.id.tvDialogNeutral);
            neutralText.setOnClickListener(new NeutralActionListener(this, null, logTag, "later"));

            dialogHolder.show();
            dialogHolder.buttonPositive.setOnClickListener(new DialogButtonClickListener(this));
            // Saving is offered only while consent is on, as the toggle's listener keeps it.
            dialogHolder.buttonPositive.setEnabled(consentToggle.isChecked());
            positiveText.setEnabled(consentToggle.isChecked());
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
    }

    /**
     * Stores the consent the toggle shows; with consent on, the location permissions are asked
     * for when they are missing. The page is refreshed and the dialog closed.
     */
    public void handleSave() {
        final String logTag = TAG.concat(".SaveClick: ");
        try {
            app.logEvent(logTag, "action SaveClick", AppLogger.LEVEL_ACTION, logTag.hashCode());
            app.applyLocationConsent(consentToggle);
            if (consentToggle.isChecked()) app.needsPermissions(owner.getResources(), owner, true);
            refreshPage();
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
        dialogHolder.dismiss();
    }

    /** The current page shows the consent again (the Me section's consent toggle). */
    public void refreshPage() {
        if (app.mainActivity != null) app.mainActivity.refresh();
    }
}
