/*
 * Shows a modal menu of commands for the place selected in a page's place section. The constructor
 * closes the panels, takes the story section, place section and color id from the owner page,
 * picks a background drawable by the place's color index, and calls showDialog. showDialog
 * resolves the place icon, builds and shows the dialog, then fills the title and wires the story,
 * map, home, navigation, goto and edit buttons. Several handlers end in dismissDialog, which
 * clears the section's selection. So selectedPlace must be set while the menu is built, and it is
 * null once the menu closes.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;

import com.torrenia.mobility.grouptracker.R;

import androidx.core.content.res.ResourcesCompat;
import core.Analytics;

/**
 * Modal dialog for selected place commands.
 */
public class SelectedPlaceMenuDialog {

    public final Lev_ThisApplication app;
    public final core.AppPreferences logger;
    /**
     * Reassigned from LocaleHelper.appContext in the constructor and again in showDialog. The maps
     * handler builds its Intent with it.
     */
    public Context context;
    public final LocaleActivity host;
    public PageFragment owner;
    public DialogFactory.SettingsSection storySection;
    /**
     * Taken from the owner page's deviceSection, but only when app.mainActivity is non-null.
     * Nearly every step below reads selectedPlace or selectedId from it.
     */
    public DialogFactory.PlacesSection placeSection;
    public AlertDialogWrapper dialog;
    public View menuLayout;
    /**
     * Copied from the page's groupColorId and passed through intValue to applyStyle for the dialog
     * colors.
     */
    public Long placeId;
    public LinearLayout placeRow;
    public ToggleButton placeToggle;
    public ImageView titleIcon;
    public Drawable defaultIcon;
    public Drawable placeIcon = null;
    public TextView promptText;
    /**
     * Checked exactly when the selected place id equals the home place id.
     */
    public ToggleButton homeToggle;

    public SelectedPlaceMenuDialog(final LocaleActivity host, final PageFragment owner) {
        final String tag = "Dialog_SelectedPlaceMenu".concat(".NEW: ");

        this.context = LocaleHelper.appContext;
        this.context.getResources();
        this.app = (Lev_ThisApplication) context.getApplicationContext();
        this.logger = app.preferences;
        this.host = host;
        this.owner = owner;

        // When app.mainActivity is null the sections stay null. The first read of placeSection in
        // the try below then throws, the exception is only logged, and no dialog appears.
        if (app.mainActivity != null) {
            app.mainActivity.closePanels();
            final PageFragment page = owner;
            final LevActivity_Main.PageState pageState = page.pageState;
            storySection = page.groupSections.storySection;
            placeSection = page.groupSections.deviceSection;
            placeId = page.groupColorId;
        }

        try {
            // Map the place's color index to a background drawable, falling back to the first one
            final int iconIndex = (placeSection.selectedPlace.colorIndex != null) ? placeSection.selectedPlace.colorIndex.intValue() : 0;
            // A null color index counts as 0. For example, with 8 drawables index 3 picks the
            // fourth, while 9 or -1 fall outside 0..7 and pick the first.
            defaultIcon = app.styles.colorDrawables[(iconIndex >= 0 && iconIndex < app.styles.colorDrawables.length) ? iconIndex : 0];
            // showDialog runs last, after defaultIcon is set, because it paints the title icon
            // background with it.
            showDialog();
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    /**
     * Needs placeSection and owner already set by the constructor. placeToggle, which
     * dismissDialog reads, is assigned here, so dismissDialog only works once this method has got
     * that far.
     */
    public void showDialog() {
        final String tag = "Dialog_SelectedPlaceMenu".concat(".showDialog: ");
        this.context = LocaleHelper.appContext;
        this.context.getResources();

        // Title string
        final String titleText = placeSection.selectedPlace.label;

        // Icon image
        final String iconName = placeSection.selectedPlace.iconName;

        // Use the icon name to look up the drawable, otherwise use the geofence icon
        final String iconTag = String.format("%s.getPlaceIconDrawable: ", "TabPageGroup");
        Drawable drawable;
        // The labeled block lets a found drawable break past the fallback. Every other path ends
        // at the geofence icon: a null or empty name, a zero identifier (which getIdentifier
        // returns when no drawable has that name), or an exception.
        lookup: {
            if (iconName != null) {
                try {
                    if (iconName.length() != 0) {
                        final int identifier = owner.resources.getIdentifier(iconName, "drawable", owner.app.getPackageName());
                        if (identifier > 0) {
                            drawable = ResourcesCompat.getDrawable(owner.resources, identifier, null);
                            break lookup;
                        }
                    }
                } catch (Exception e) {
                    // A failed lookup is logged and then falls through to the geofence icon.
                    owner.app.logError(iconTag, e, null);
                }
            }
            drawable = ResourcesCompat.getDrawable(owner.resources, R.drawable.map_geofence_32, null);
        }
        this.placeIcon = drawable;

        // Create the dialog
        dialog = new AlertDialogWrapper(host, R.layout.dialog_selected_place_menu);

        final View contentView = dialog.contentView;
        final androidx.appcompat.app.AlertDialog.Builder builder = dialog.builder;
        // The builder gets no title; the layout's own title row, filled below, shows the place
        // label.
        builder.setTitle(null);
        builder.setView(contentView);

        // Every dialog button just dismisses the menu
        builder.setPositiveButton(null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismissDialog();
            }
        });
        builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismissDialog();
            }
        });
        builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismissDialog();
            }
        });
        // The dialog is created and shown before any view in contentView is looked up or styled.
        dialog.dialog = builder.create();
        dialog.show();

        this.menuLayout = contentView.findViewById(R.id.llSelectedPlaceMenu);

        // Update colors
        dialog.applyStyle(placeId.intValue());

        this.titleIcon = (ImageView)contentView.findViewById(R.id.ivTitleIcon);
        // The background and the image come from different sources. The color drawable picked in
        // the constructor sits behind the place icon, which CENTER draws at its own size without
        // scaling.
        this.app.setViewBackground(this.titleIcon, this.defaultIcon);
        this.titleIcon.setImageDrawable(this.placeIcon);
        this.titleIcon.setScaleType(ImageView.ScaleType.CENTER);
        this.titleIcon.requestLayout();
        this.titleIcon.invalidate();

        final TextView titleTextView = (TextView)contentView.findViewById(R.id.tvTitleText);
        titleTextView.setText(titleText);

        // Tapping the title row dismisses the menu
        contentView.findViewById(R.id.llTitleRow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissDialog();
            }
        });

        // The Place menu button
        this.placeRow = (LinearLayout)contentView.findViewById(R.id.llPlace);
        this.placeRow.setVisibility(View.VISIBLE);
        this.placeToggle = (ToggleButton)contentView.findViewById(R.id.tbPlace);
        this.owner.styleToggle(this.placeToggle, this.app.styles.placeToggleBackground);
        final String optionText = placeSection.selectedPlace.label;
        this.placeToggle.setTextOn(optionText);
        this.placeToggle.setTextOff(optionText);
        this.placeToggle.setText(optionText);
        this.placeToggle.setChecked(false);
        this.placeToggle.setTag(null);
        this.placeRow.setTag(placeToggle);
        this.placeToggle.setOnClickListener(new View.OnClickListener() {
            // Runs the same reset as dismissDialog without the dismiss: it clears the toggle, has
            // the section select id 0, drops selectedPlace and re-renders the menu buttons.
            public void onClick(View v) {
                placeToggle.setChecked(false);
                placeToggle.setTag(null);
                placeSection.selectById(0L, false);
                placeSection.selectedPlace = null;
                placeSection.renderMenuButtons();
            }
        });
        this.placeToggle.setVisibility(View.GONE);
        this.placeRow.setVisibility(View.GONE);

        // Handle story menu button
        final ToggleButton storyButton = (ToggleButton)contentView.findViewById(R.id.tbPlaceStory);
        storyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.logEvent(tag, "pressed tbPlaceStory", Analytics.pressEvent, R.id.tbPlaceStory);
                final ToggleButton storyButton = (ToggleButton)v;
                storyButton.setChecked(false);

                // The filter is copied now, while selectedPlace is still set. dismissDialog below
                // clears selectedPlace before the posted runnable runs, so reading it inside the
                // runnable would find null.
                storySection.filterPlaceId = placeSection.selectedPlace.id;
                storySection.filterPlaceName = placeSection.selectedPlace.label;
                storySection.filterPlaceIcon = placeSection.selectedPlace.iconName;

                // post queues the runnable on the UI thread, so the collapse and filter refresh
                // happen after this handler returns.
                menuLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.groupSections.collapseSections();

                        // The toggle is checked before the two filter calls, so both see it on.
                        storySection.eventType115Toggle.setChecked(true);

                        storySection.applyEventTypeFilters();
                        storySection.updateFilterToggles();

                        //Update display
                        storySection.refreshSection();
                    }

                });

                dismissDialog();
            }
        });

        // Handle maps menu button
        final ToggleButton mapsButton = (ToggleButton)contentView.findViewById(R.id.tbPlacesMap);
        mapsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.logEvent(tag, "pressed tbPlacesMap", Analytics.pressEvent, R.id.tbPlacesMap);

                final ToggleButton mapsButton = (ToggleButton)v;
                mapsButton.setChecked(false);

                // The map opens in MobilityGroup mode, and ShowPlace is added only while a place
                // is selected. This handler does not dismiss, so the menu stays open behind the
                // map.
                final Intent intent = new Intent(context, LevActivityFrag_Map.class);
                intent.putExtra("MapMode", "MobilityGroup");
                if (placeSection.selectedPlace != null) {
                    intent.putExtra("ShowPlace", "ShowPlace");
                }
                app.mainActivity.startActivity(intent);
            }
        });

        // Handle home button
        this.homeToggle = (ToggleButton)contentView.findViewById(R.id.tbPlacesMapHome);
        this.homeToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.logEvent(tag, "pressed tbPlacesMapHome", Analytics.pressEvent, R.id.tbPlacesMapHome);

                final ToggleButton homeButton = (ToggleButton)v;
                homeButton.setChecked(false);
                // The pressed button is homeToggle itself. It is reset and refreshed first, then
                // set again from the id check below.
                app.refreshOptionButton(homeButton);

                if (placeSection.selectedPlace != null) {
                    placeSection.selectPlace(placeSection.selectedId);
                }
                // Ids are compared with longValue, so equal ids held in separate Long objects
                // still match. For example, selectedId 42 and homePlaceId 42 check the toggle,
                // while 42 and 7 uncheck it.
                homeToggle.setChecked(placeSection.selectedId.longValue() == placeSection.homePlaceId.longValue());
                app.refreshOptionButton(homeToggle);
            }
        });
        this.homeToggle.setChecked(placeSection.selectedId.longValue() == placeSection.homePlaceId.longValue());
        app.refreshOptionButton(this.homeToggle);

        // Handle navigation button
        final ToggleButton navigationButton = (ToggleButton)contentView.findViewById(R.id.tbPlacesNavigation);
        navigationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.logEvent(tag, "pressed tbPlacesNavigation", Analytics.pressEvent, R.id.tbPlacesNavigation);

                final ToggleButton navigationButton = (ToggleButton)v;
                navigationButton.setChecked(false);

                placeSection.openSatNav();
                dismissDialog();
            }
        });

        // Handle goto button
        final ToggleButton gotoButton = (ToggleButton)contentView.findViewById(R.id.tbPlacesGoto);
        gotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.logEvent(tag, "pressed tbPlacesGoto", Analytics.pressEvent, R.id.tbPlacesGoto);
                final ToggleButton gotoButton = (ToggleButton)v;
                gotoButton.setChecked(false);

                /* Use the current place as a GOTO destination */
                if (placeSection.selectedPlace != null) {
                    // Passes the selected place, unlike the edit goto place button, which passes
                    // null. With no selection nothing opens, but the menu still closes.
                    new SelectGotoPlaceDialog(placeSection.selectedPlace, app.mainActivity.activityContext, app.mainActivity);
                }
                dismissDialog();
            }
        });

        // Handle edit button
        final ToggleButton editButton = (ToggleButton)contentView.findViewById(R.id.tbPlacesEditPlace);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.logEvent(tag, "pressed tbPlacesEditPlace", Analytics.pressEvent, R.id.tbPlacesEditPlace);
                final ToggleButton editButton = (ToggleButton)v;
                editButton.setChecked(false);
                if (placeSection.selectedPlace != null) {
                    // RunTask gets both the place id and the place itself. It is created only when
                    // a place is selected, and the menu closes either way.
                    new RunTask(app.mainActivity.activityContext, null, placeSection.selectedPlace.id,
                            placeSection.selectedPlace, app.mainActivity);
                }
                dismissDialog();
            }
        });

        //Dialog views
        this.promptText = (TextView)contentView.findViewById(R.id.txtPrompt);
        // The prompt is built from the label, but its view is hidden right after.
        String promptTextBody = "Selected place menu for:\n" +
                "PlaceLabel: " +
                placeSection.selectedPlace.label;

        this.promptText.setText(promptTextBody);
        this.promptText.setVisibility(View.GONE);

    }

    /**
     * Clears the selection before closing: placeToggle is reset, the section selects id 0,
     * selectedPlace is set to null and the menu buttons re-render. Handlers that need
     * selectedPlace must read it before calling this.
     */
    public void dismissDialog() {
        // Clear the place selection and the tag
        placeToggle.setChecked(false);
        placeToggle.setTag(null);
        placeSection.selectById(0L, false);
        placeSection.selectedPlace = null;
        placeSection.renderMenuButtons();

        dialog.dismiss();
    }

}
