/*
 * Shows a map display settings dialog and keeps its toggles in step with the display flags on the
 * app's map fragment. The constructor resolves the application, picks a group id from the current
 * page or the default group, and shows the dialog at once. showDialog builds the wrapper and wires
 * the title row and buttons to dismiss it. It gives the member-label row and the place-label row
 * radio-style behaviour over four toggles each, and adds two independent on/off toggles.
 * loadSettings copies the fragment's flags into the toggles; every toggle click calls
 * saveSettings, which writes the flags back and asks the fragment to apply them.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;

public class MapSettingsDialog {

    /**
     * The application object, obtained by casting the application context; the cast throws if the
     * application is of another type.
     */
    public final Lev_ThisApplication app;
    public final core.AppPreferences appLogger;

    public Resources resources;
    public Context context;
    public AlertDialogWrapper dialog;

    /**
     * The activity the dialog wrapper is built on.
     */
    public final LocaleActivity host;

    /**
     * These four toggles act as one choice for how members are labelled on the map: none, icon,
     * name or both.
     */
    public ToggleButton membersNoneToggle;
    public ToggleButton membersIconToggle;
    public ToggleButton membersNameToggle;
    public ToggleButton membersBothToggle;
    /**
     * These four toggles act as one choice for how places are labelled, with the same none, icon,
     * name or both pattern.
     */
    public ToggleButton placesNoneToggle;
    public ToggleButton placesIconToggle;
    public ToggleButton placesNameToggle;
    public ToggleButton placesBothToggle;
    /**
     * This toggle and the one after it are independent on/off switches, not part of a group.
     */
    public ToggleButton poorTracksToggle;
    public ToggleButton showGotoArrowToggle;
    /**
     * The group whose style is applied to the dialog. It is set only when the main activity
     * exists; showDialog unboxes it, so a null value throws there and is caught and logged.
     */
    public Long groupId;

    /**
     * Resolves the context and the application before showing, because showDialog relies on app
     * and groupId. The dialog is already on screen when the constructor returns.
     */
    public MapSettingsDialog(LocaleActivity localeHost) {
        String context = "Dialog_Map_Settings";
        String mName = context.concat(".NEW: ");

        this.context = LocaleHelper.appContext;
        this.resources = this.context.getResources();
        Context appCtx = this.context.getApplicationContext();
        this.app = (Lev_ThisApplication) appCtx;
        this.appLogger = this.app.preferences;
        this.host = localeHost;

        if (app.mainActivity != null) {
            // The pager's current page is updated before its group id is read.
            app.mainActivity.updateCurrentPage();
            // With no current page, the app's default group id is used instead.
            if (app.mainActivity.pagerAdapter.currentPage != null) {
                groupId = app.mainActivity.pagerAdapter.currentPage.groupId;
            }
            else {
                groupId = app.defaults.defaultGroupId;
            }
        }
        // Failures while showing are logged under the NEW method name instead of being thrown out
        // of the constructor.
        try {
            showDialog();
        }
        catch (Exception error) {
            app.logError(mName, error, null);
        }
    }

    public void showDialog() {

        String context = "Dialog_Map_Settings";
        String mName = context.concat(".showDialog: ");

        try {

            // The locale context and resources are read again here, so each call uses the locale
            // context in effect at that moment.
            this.context = LocaleHelper.appContext;
            this.resources = this.context.getResources();
            // The title joins the localized map title and the settings label with a single space;
            // for example, "Map" and "Settings" give "Map Settings".
            String dialogTitle = String.format("%s %s", resources.getString(R.string.map_title), resources.getString(R.string.menu_settings));

            dialog = new AlertDialogWrapper(host, R.layout.dialog_map_settings);
            View v = dialog.contentView;

            final androidx.appcompat.app.AlertDialog.Builder builder = dialog.builder;
            builder.setTitle(null);
            builder.setView(v);
            // The positive and negative buttons only dismiss. Each toggle click already saves, so
            // closing needs no extra save step.
            builder.setPositiveButton(null, ((DialogInterface dialog1, int which) -> {
                dialog.dismiss();
            }));
            builder.setNegativeButton(null, ((DialogInterface dialog1, int which) -> {
                dialog.dismiss();
            }));
            // The neutral button and the title row behave the same way: they clear the map's
            // focused item, redraw the map when a map fragment exists, and then dismiss.
            builder.setNeutralButton(null, ((DialogInterface dialog1, int which) -> {
                {
                    if (app.mapFragment != null) {
                        app.mapFragment.app.mapFragment.focusedItem = null;
                        app.mapFragment.app.mapFragment.refreshMap();
                    }
                    dialog.dismiss();
                }
            }));
                // The dialog is created and shown before its views are looked up, styled and
                // wired.
                dialog.dialog = builder.create();
                dialog.show();

            LinearLayout rowLayout = (LinearLayout) v.findViewById(R.id.llMapSettings);
            // Styles the dialog for the chosen group; groupId must be non-null at this point.
            dialog.applyStyle(groupId.intValue());

            ((TextView) v.findViewById(R.id.tvTitleText)).setText(dialogTitle);
            LinearLayout titleLayout = (LinearLayout) v.findViewById(R.id.llTitleRow);
            titleLayout.setOnClickListener((View _v) -> {
                {
                    if (app.mapFragment != null) {
                        app.mapFragment.app.mapFragment.focusedItem = null;
                        app.mapFragment.app.mapFragment.refreshMap();
                    }
                    dialog.dismiss();
                }
            });

            // The lambdas read the toggle fields at click time, and by then all toggles below have
            // been assigned.
            membersNoneToggle = (ToggleButton)v.findViewById(R.id.tbMembersNone);
            // A ToggleButton flips its checked state before this listener runs, so each member
            // toggle forces itself checked and the other three unchecked. As a result, clicking an
            // already checked toggle keeps it checked, and exactly one of the four stays selected.
            // All four are refreshed for display and the choice is saved immediately.
            membersNoneToggle.setOnClickListener((View _v) -> {
                membersNoneToggle.setChecked(true);
                membersIconToggle.setChecked(false);
                membersNameToggle.setChecked(false);
                membersBothToggle.setChecked(false);
                app.refreshOptionButton(membersNoneToggle);
                app.refreshOptionButton(membersIconToggle);
                app.refreshOptionButton(membersNameToggle);
                app.refreshOptionButton(membersBothToggle);
                saveSettings();
            });
            membersIconToggle = (ToggleButton)v.findViewById(R.id.tbMembersIcon);
            membersIconToggle.setOnClickListener((View _v) -> {
                membersNoneToggle.setChecked(false);
                membersIconToggle.setChecked(true);
                membersNameToggle.setChecked(false);
                membersBothToggle.setChecked(false);
                app.refreshOptionButton(membersNoneToggle);
                app.refreshOptionButton(membersIconToggle);
                app.refreshOptionButton(membersNameToggle);
                app.refreshOptionButton(membersBothToggle);
                saveSettings();
            });
            membersNameToggle = (ToggleButton)v.findViewById(R.id.tbMembersName);
            membersNameToggle.setOnClickListener((View _v) -> {
                membersNoneToggle.setChecked(false);
                membersIconToggle.setChecked(false);
                membersNameToggle.setChecked(true);
                membersBothToggle.setChecked(false);
                app.refreshOptionButton(membersNoneToggle);
                app.refreshOptionButton(membersIconToggle);
                app.refreshOptionButton(membersNameToggle);
                app.refreshOptionButton(membersBothToggle);
                saveSettings();
            });
            membersBothToggle = (ToggleButton)v.findViewById(R.id.tbMembersBoth);
            membersBothToggle.setOnClickListener((View _v) -> {
                membersNoneToggle.setChecked(false);
                membersIconToggle.setChecked(false);
                membersNameToggle.setChecked(false);
                membersBothToggle.setChecked(true);
                app.refreshOptionButton(membersNoneToggle);
                app.refreshOptionButton(membersIconToggle);
                app.refreshOptionButton(membersNameToggle);
                app.refreshOptionButton(membersBothToggle);
                saveSettings();
            });

            // The place toggles follow the same one-of-four pattern as the member toggles, with
            // each click saved immediately.
            placesNoneToggle = (ToggleButton)v.findViewById(R.id.tbPlacesNone);
            placesNoneToggle.setOnClickListener((View _v) -> {
                placesNoneToggle.setChecked(true);
                placesIconToggle.setChecked(false);
                placesNameToggle.setChecked(false);
                placesBothToggle.setChecked(false);
                app.refreshOptionButton(placesNoneToggle);
                app.refreshOptionButton(placesIconToggle);
                app.refreshOptionButton(placesNameToggle);
                app.refreshOptionButton(placesBothToggle);
                saveSettings();
            });
            placesIconToggle = (ToggleButton)v.findViewById(R.id.tbPlacesIcon);
            placesIconToggle.setOnClickListener((View _v) -> {
                placesNoneToggle.setChecked(false);
                placesIconToggle.setChecked(true);
                placesNameToggle.setChecked(false);
                placesBothToggle.setChecked(false);
                app.refreshOptionButton(placesNoneToggle);
                app.refreshOptionButton(placesIconToggle);
                app.refreshOptionButton(placesNameToggle);
                app.refreshOptionButton(placesBothToggle);
                saveSettings();
            });
            placesNameToggle = (ToggleButton)v.findViewById(R.id.tbPlacesName);
            placesNameToggle.setOnClickListener((View _v) -> {
                placesNoneToggle.setChecked(false);
                placesIconToggle.setChecked(false);
                placesNameToggle.setChecked(true);
                placesBothToggle.setChecked(false);
                app.refreshOptionButton(placesNoneToggle);
                app.refreshOptionButton(placesIconToggle);
                app.refreshOptionButton(placesNameToggle);
                app.refreshOptionButton(placesBothToggle);
                saveSettings();
            });
            placesBothToggle = (ToggleButton)v.findViewById(R.id.tbPlacesBoth);
            placesBothToggle.setOnClickListener((View _v) -> {
                placesNoneToggle.setChecked(false);
                placesIconToggle.setChecked(false);
                placesNameToggle.setChecked(false);
                placesBothToggle.setChecked(true);
                app.refreshOptionButton(placesNoneToggle);
                app.refreshOptionButton(placesIconToggle);
                app.refreshOptionButton(placesNameToggle);
                app.refreshOptionButton(placesBothToggle);
                saveSettings();
            });

            poorTracksToggle = (ToggleButton)v.findViewById(R.id.tbPoorTracks);
            // The click has already flipped this toggle, so the listener only refreshes its look
            // and saves.
            poorTracksToggle.setOnClickListener((View _v) -> {
                ToggleButton tb = (ToggleButton) _v;
                app.refreshOptionButton(tb);
                saveSettings();
            });

            showGotoArrowToggle = (ToggleButton)v.findViewById(R.id.tbShowGotoArrow);
            showGotoArrowToggle.setOnClickListener((View _v) -> {
                ToggleButton tb = (ToggleButton) _v;
                app.refreshOptionButton(tb);
                saveSettings();
            });
            // Runs last, once every toggle is found, so the initial states come from the map
            // fragment rather than the layout defaults.
            loadSettings();
        }
        catch (Exception error) {
            // Any failure here is logged and leaves the dialog as far as it got; this includes a
            // null map fragment when loadSettings reads its flags.
            app.logError(mName, error, null);
        }
    }

    /**
     * Maps the fragment's flags onto the toggles. Icon and name are shown as checked only when
     * "both" is off, because saveSettings sets both of those flags whenever "both" is chosen. For
     * example, membersIcon=true, membersName=true and membersBoth=true checks only the both
     * toggle.
     */
    public void loadSettings() {

        membersNoneToggle.setChecked(app.mapFragment.membersNone);
        membersIconToggle.setChecked(app.mapFragment.membersIcon && (!app.mapFragment.membersBoth));
        membersNameToggle.setChecked(app.mapFragment.membersName && (!app.mapFragment.membersBoth));
        membersBothToggle.setChecked(app.mapFragment.membersBoth);
        // Each toggle is refreshed after its state is set, so its appearance matches.
        app.refreshOptionButton(membersNoneToggle);
        app.refreshOptionButton(membersIconToggle);
        app.refreshOptionButton(membersNameToggle);
        app.refreshOptionButton(membersBothToggle);

        placesNoneToggle.setChecked(app.mapFragment.placesNone);
        placesIconToggle.setChecked(app.mapFragment.placesIcon && (!app.mapFragment.placesBoth));
        placesNameToggle.setChecked(app.mapFragment.placesName && (!app.mapFragment.placesBoth));
        placesBothToggle.setChecked(app.mapFragment.placesBoth);
        app.refreshOptionButton(placesNoneToggle);
        app.refreshOptionButton(placesIconToggle);
        app.refreshOptionButton(placesNameToggle);
        app.refreshOptionButton(placesBothToggle);

        poorTracksToggle.setChecked(app.mapFragment.poorTracks);
        app.refreshOptionButton(poorTracksToggle);

        showGotoArrowToggle.setChecked(app.mapFragment.showGotoArrow);
        app.refreshOptionButton(showGotoArrowToggle);
    }

    /**
     * Writes the toggle states back to the map fragment; choosing "both" also sets the icon and
     * name flags. For example, with only the members-both toggle checked, the result is
     * membersNone=false, membersIcon=true, membersName=true and membersBoth=true. This needs a
     * non-null map fragment and all toggles assigned.
     */
    public void saveSettings() {

        app.mapFragment.membersNone = membersNoneToggle.isChecked();
        app.mapFragment.membersIcon = (membersIconToggle.isChecked() || membersBothToggle.isChecked());
        app.mapFragment.membersName = (membersNameToggle.isChecked() || membersBothToggle.isChecked());
        app.mapFragment.membersBoth = membersBothToggle.isChecked();
        app.mapFragment.placesNone = placesNoneToggle.isChecked();
        app.mapFragment.placesIcon = (placesIconToggle.isChecked() || placesBothToggle.isChecked());
        app.mapFragment.placesName = (placesNameToggle.isChecked() || placesBothToggle.isChecked());
        app.mapFragment.placesBoth = placesBothToggle.isChecked();
        app.mapFragment.poorTracks = poorTracksToggle.isChecked();
        app.mapFragment.showGotoArrow = showGotoArrowToggle.isChecked();
        // Asks the fragment to apply the flags just written.
        app.mapFragment.applyDisplaySettings();
    }
}
