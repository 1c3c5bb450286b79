/*
 * Builds and shows a help dialog with links to the help site and the feedback page, and with
 * browse and accept toggles for the terms of service and the privacy policy. The constructor
 * gathers the application object and its preferences, refreshes the main activity if there is one,
 * then calls showDialog, logging any exception instead of throwing it. showDialog inflates the
 * layout through AlertDialogWrapper, builds and shows the dialog, then wires the views in the
 * inflated content. Acceptance state lives on the application object: the toggles read it when
 * shown and write it when clicked.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.LevActivityFrag_Help;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;
import core.AppPreferences;

public class HelpDialog {

    /**
     * Activity that hosts the dialog and starts the browser and help activities.
     */
    public final LocaleActivity hostActivity;
    /**
     * Replaced with LocaleHelper.appContext on each showDialog call.
     */
    public Context context;
    /**
     * Holds the host activity's resources after the constructor. showDialog resets it to the app
     * context's resources, and its click handlers read whatever value it holds when they fire.
     */
    public Resources resources;
    public final Lev_ThisApplication app;
    public final AppPreferences settings;
    /**
     * Carries the inflated content, the builder and the built dialog. Every button and the title
     * row dismiss through it.
     */
    public AlertDialogWrapper helpDialog;
    /**
     * Checked when the app's accepted terms value equals the current terms value.
     */
    public ToggleButton termsToggle;
    public ToggleButton privacyToggle;

    public HelpDialog(LocaleActivity hostActivity) {
        final String tag = "Dialog_Help".concat(".NEW: ");

        context = LocaleHelper.appContext;
        resources = context.getResources();
        app = ((Lev_ThisApplication) context.getApplicationContext());
        settings = app.preferences;
        resources = context.getResources();
        this.hostActivity = hostActivity;
        // The last of the three assignments wins, so at this point resources come from the host
        // activity.
        resources = hostActivity.getResources();

        // The main activity is refreshed before the dialog is built; this step is skipped when
        // there is none.
        if (app.mainActivity != null)
            app.mainActivity.refresh();

        // Any failure while building the dialog is logged under the Dialog_Help tag, and the
        // constructor still returns normally.
        try {
            showDialog();
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    /**
     * Needs hostActivity and app to be set first. Each call makes a new wrapper and replaces
     * helpDialog and both toggle fields.
     */
    public final void showDialog() {
        final String tag = "Dialog_Help".concat(".showDialog: ");
        context = LocaleHelper.appContext;
        resources = context.getResources();
        String title = resources.getString(R.string.help_title);

        helpDialog = new AlertDialogWrapper(hostActivity, R.layout.dialog_help);

        View contentView = helpDialog.contentView;

        androidx.appcompat.app.AlertDialog.Builder helpDialogBuilder = helpDialog.builder;

        // The inflated layout is put on the builder before create() builds the dialog, so
        // the built dialog carries it.
        helpDialogBuilder.setTitle(null);
        helpDialogBuilder.setView(contentView);

        // All three buttons get null labels, and each listener only dismisses the dialog.
        helpDialogBuilder.setPositiveButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                helpDialog.dismiss();
            }
        });

        helpDialogBuilder.setNegativeButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                helpDialog.dismiss();
            }
        });

        helpDialogBuilder.setNeutralButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                helpDialog.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog builtDialog = helpDialogBuilder.create();
        // The built dialog is handed to the wrapper before the wrapper's show is called.
        helpDialog.dialog = builtDialog;

        // Shown before styling and view lookups. show is called a second time at the end, after
        // the toggles are set.
        helpDialog.show();

        LinearLayout helpLayout = contentView.findViewById(R.id.llHelp);

        helpDialog.applyStyle(null);

        TextView txtTitle = contentView.findViewById(R.id.tvTitleText);
        txtTitle.setText(title);

        // Tapping the title row also dismisses the dialog.
        LinearLayout llTitleRow = contentView.findViewById(R.id.llTitleRow);
        llTitleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpDialog.dismiss();
            }
        });

        LinearLayout llHelpScroll = contentView.findViewById(R.id.llHelpScroll);
        // Adds a logo header to the help scroll area; the header object itself is not kept.
        LogoHeader logoHeader = new LogoHeader(app.mainActivity, llHelpScroll, false, false, true);

        TextView txtHelpWebsite = contentView.findViewById(R.id.txtHelpWebsite);
        txtHelpWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // app.urlFormat fills the Locale slot of String.format, so the link is the help
                // URL, a slash, then the language code. For example, a base of help and a code of
                // fr give help/fr.
                app.helpUrl = String.format(app.urlFormat, "%s/%s", resources.getString(R.string.help_url), resources.getString(R.string.language_code));
                app.helpTitle = resources.getString(R.string.help_all_members_title);
                app.helpSubTitle = "";

                String url = app.helpUrl;
                // Opens the link in whichever app handles ACTION_VIEW, not in
                // LevActivityFrag_Help.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                hostActivity.startActivity(intent);
            }
        });

        TextView txtFeedbackWebsite = contentView.findViewById(R.id.txtFeedbackWebsite);
        txtFeedbackWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = resources.getString(R.string.weblink_feedback);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                hostActivity.startActivity(intent);
            }
        });

        // Add click event and checked display
        LinearLayout llPolicies = contentView.findViewById(R.id.llPolicies);

        ToggleButton tbTOSBrowse = contentView.findViewById(R.id.tbTermsOfServiceBrowse);
        // The browse toggle is unchecked again on each click, so it behaves like a plain button.
        tbTOSBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ToggleButton) view).setChecked(false);
                // A #googtrans(en|code) fragment with the app's language code is appended to the
                // URL; a code of es gives ...#googtrans(en|es).
                app.helpUrl = resources.getString(R.string.url_terms_of_service) + "#googtrans(en|" + app.languageCode + ")";
                app.helpTitle = resources.getString(R.string.start_terms_of_service);
                app.helpSubTitle = "";

                // The URL, title and subtitle are stored on app and are also passed as the
                // HelpURL, HelpTitle and HelpSubTitle extras.
                Intent helpIntent = new Intent(context, LevActivityFrag_Help.class);
                helpIntent.putExtra("HelpURL", app.helpUrl);
                helpIntent.putExtra("HelpTitle", app.helpTitle);
                helpIntent.putExtra("HelpSubTitle", app.helpSubTitle);
                hostActivity.startActivity(helpIntent);
            }
        });

        termsToggle = contentView.findViewById(R.id.tbTermsOfService);
        termsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleButton thisToggleButton = (ToggleButton) view;
                // The click has already flipped the checked state, so the button is restyled and
                // that new state is saved as the terms acceptance.
                app.refreshOptionButton(thisToggleButton);

                app.setTermsAccepted(tag, thisToggleButton.isChecked());
            }
        });
        // Any accepted value other than termsCurrent shows as unchecked.
        termsToggle.setChecked(app.termsAccepted == app.termsCurrent);

        // Restyled after setChecked, so the button's look matches its starting state.
        app.refreshOptionButton(termsToggle);

        ToggleButton tbPrivacyBrowse = contentView.findViewById(R.id.tbPrivacyPolicyBrowse);
        // Same flow as the terms browse toggle, but using the privacy policy URL and title.
        tbPrivacyBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ToggleButton) view).setChecked(false);
                app.helpUrl = resources.getString(R.string.url_privacy_policy) + "#googtrans(en|" + app.languageCode + ")";
                app.helpTitle = resources.getString(R.string.start_privacy_policy);
                app.helpSubTitle = "";

                Intent helpIntent = new Intent(context, LevActivityFrag_Help.class);
                helpIntent.putExtra("HelpURL", app.helpUrl);
                helpIntent.putExtra("HelpTitle", app.helpTitle);
                helpIntent.putExtra("HelpSubTitle", app.helpSubTitle);
                hostActivity.startActivity(helpIntent);
            }
        });

        privacyToggle = contentView.findViewById(R.id.tbPrivacyPolicy);
        // Mirrors the terms toggle: restyles the button, then saves the new checked state as the
        // privacy acceptance.
        privacyToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleButton thisToggleButton = (ToggleButton) view;
                app.refreshOptionButton(thisToggleButton);

                app.setPrivacyAccepted(tag, thisToggleButton.isChecked());
            }
        });
        // Any accepted value other than privacyCurrent shows as unchecked.
        privacyToggle.setChecked(app.privacyAccepted == app.privacyCurrent);

        app.refreshOptionButton(privacyToggle);

        // Second show call, made after all listeners and checked states are in place.
        helpDialog.show();
    }

}
