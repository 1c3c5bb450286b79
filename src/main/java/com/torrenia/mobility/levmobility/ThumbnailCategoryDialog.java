/*
 * Shows a dialog of four toggles that choose thumbnail icon categories and saves the choice to
 * shared preferences on every toggle click. Each toggle stands for a fixed category token. The
 * saved preference is the checked tokens concatenated, and reading it back checks each toggle
 * whose token appears in the stored string. Closing opens a ThumbnailGridDialog with the same
 * member, page state and callback.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.gridlayout.widget.GridLayout;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;
import core.AppPreferences;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;
import app.ui.PageDialogHelper;

public class ThumbnailCategoryDialog {
    public Context context;
    public final Lev_ThisApplication app;
    public final AppPreferences prefs;
    /**
     * Member being edited; it stays null when the dialog is opened for a new member, which the
     * creating flag records.
     */
    public TaskData.GroupStore.GroupMember source = null;
    public PageFragment page = null;
    public LevActivity_Main.PageState pageRef = null;
    public final Runnable onDone;
    public AlertDialogWrapper dialog;
    public TextView errorText;
    public ToggleButton peopleToggle, objectToggle, vehicleToggle, userToggle;
    /**
     * Number of toggles counted as checked by the last saveCategories call.
     */
    public int selectedCount = 0;
    /**
     * Group used to style the dialog; it is set only while a main activity exists, from the page
     * when there is one, otherwise from the app default.
     */
    public Long groupId;
    public final boolean creating;

    public ThumbnailCategoryDialog(final TaskData.GroupStore.GroupMember member, final LevActivity_Main.PageState pageStateRef, final Runnable onDone) {
        final String tag = "Dialog_SelectThumbnailCategory".concat(".NEW: ");
        (context = LocaleHelper.appContext).getResources();
        app = (Lev_ThisApplication) context.getApplicationContext();
        prefs = app.preferences;

        if (pageStateRef != null) pageRef = pageStateRef;
        if (member != null) {
            source = member;
            // creating is final, so both branches assign it; a null member means a new one is
            // being made.
            creating = false;
        } else {
            creating = true;
        }
        this.onDone = onDone;

        final LevActivity_Main Lev_Main = app.mainActivity;
        if (Lev_Main != null) {
            Lev_Main.closePanels();
            if (pageRef != null) page = pageRef.fragment;
            groupId = (page != null ? page.groupId : Long.valueOf(app.defaults.groupId));
        }
        try {
            // Build failures are logged, so construction completes even if no dialog is shown.
            buildDialog();
        } catch (Exception eNew) {
            app.logError(tag, eNew, null);
        }
    }

    /*DIALOG EVENTHANDLERS */
    public void close() {
        final String tag = String.format("%s.CloseClick: ", "Dialog_SelectThumbnailCategory");
        try {
            app.logEvent(tag, "action CloseClick", Analytics.DIALOG_ACTION, tag.hashCode());

            // The grid dialog opens before this one is dismissed, getting null instead of the
            // source when creating, plus the same page state and completion runnable.
            new ThumbnailGridDialog(creating ? null : source, pageRef, onDone);

            final String tagDismiss = String.format("%s.Close: ", "Dialog_SelectThumbnailCategory");
            try {
                dialog.dismiss();
                // The reference is dropped before the gc request; a failed dismiss is logged under
                // its own tag without stopping the outer handler.
                dialog = null;
                Runtime.getRuntime().gc();
            } catch (Exception eClose) {
                app.logError(tagDismiss, eClose, null);
            }
        } catch (Exception eClose) {
            app.logError(tag, eClose, null);
        }
    }

    public final void buildDialog() {
        final String sCANCEL = (context = LocaleHelper.appContext).getResources().getString(R.string.select_icon_category_title);
        dialog = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_select_thumbnail_category);
        final View contentView = dialog.contentView;
        androidx.appcompat.app.AlertDialog.Builder builder = dialog.builder;
        // The builder title stays empty; the loaded string is shown in the layout's tvTitleText
        // instead.
        builder.setTitle(null);
        builder.setView(contentView);
        // Positive and negative buttons get null text and empty handlers; only the neutral button
        // acts, by calling close.
        builder.setPositiveButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                close();
            }
        });
        dialog.dialog = builder.create();
        dialog.show();
        final LinearLayout llTitle = contentView.findViewById(R.id.llSelectIcon);
        PageDialogHelper.applyPage(groupId, dialog);
        final TextView negButton = dialog.buttonNeutral;
        // Replaces only the left drawable of the neutral button with the close icon, keeping its
        // top, right and bottom drawables.
        negButton.setCompoundDrawablesWithIntrinsicBounds(
                app.defaults.closeIcon,
                negButton.getCompoundDrawables()[1],
                negButton.getCompoundDrawables()[2],
                negButton.getCompoundDrawables()[3]);
        errorText = contentView.findViewById(R.id.txtError);
        errorText.setVisibility(View.GONE);
        ((TextView) contentView.findViewById(R.id.tvTitleText)).setText(sCANCEL);
        contentView.findViewById(R.id.llTitleRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        final GridLayout grid = contentView.findViewById(R.id.gridSelectThumbnailCategory);
        peopleToggle = contentView.findViewById(R.id.tbCategoryThumbnailPeople);
        objectToggle = contentView.findViewById(R.id.tbCategoryThumbnailObject);
        vehicleToggle = contentView.findViewById(R.id.tbCategoryThumbnailVehicle);
        userToggle = contentView.findViewById(R.id.tbCategoryThumbnailUser);

        // Each tag holds the category token its toggle stands for, the same tokens that
        // applyCategories and saveCategories use.
        peopleToggle.setTag("members_icons1_people_");
        objectToggle.setTag("members_icons2_object_");
        vehicleToggle.setTag("members_icons3_vehicle_");
        userToggle.setTag("user_");
        // Each toggle saves the whole selection on click rather than just its own token.
        peopleToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                saveCategories();
            }
        });
        objectToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                saveCategories();
            }
        });
        vehicleToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                saveCategories();
            }
        });
        userToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                saveCategories();
            }
        });

        String lastSet = app.getPreference("ThumbnailCategories", app.defaults.thumbnailCategories);
        // An empty stored value is replaced by the defaults and written back before the toggles
        // are set.
        if (lastSet.length() == 0) app.sharedPreferences.edit().putString("ThumbnailCategories", lastSet = app.defaults.thumbnailCategories).commit();
        applyCategories(lastSet);

        dialog.buttonPositive.setEnabled(true);
        dialog.buttonNegative.setEnabled(false);
    }

    /**
     * Sets each toggle by a substring test, so token order does not matter:
     * "user_members_icons2_object_" checks only object and user. setChecked does not fire click
     * listeners, so this never triggers saveCategories.
     */
    public void applyCategories(final String lastSet) {
        peopleToggle.setChecked(lastSet.contains("members_icons1_people_"));
        objectToggle.setChecked(lastSet.contains("members_icons2_object_"));
        vehicleToggle.setChecked(lastSet.contains("members_icons3_vehicle_"));
        userToggle.setChecked(lastSet.contains("user_"));
    }
    public void saveCategories() {

        // Builds the string in the fixed order people, object, vehicle, user; checking people and
        // vehicle gives "members_icons1_people_members_icons3_vehicle_" with selectedCount 2.
        selectedCount = 0;
        StringBuilder categories = new StringBuilder();
        if (peopleToggle.isChecked()) {
            categories.append("members_icons1_people_");
            selectedCount++;
        }
        if (objectToggle.isChecked()) {
            categories.append("members_icons2_object_");
            selectedCount++;
        }
        if (vehicleToggle.isChecked()) {
            categories.append("members_icons3_vehicle_");
            selectedCount++;
        }
        if (userToggle.isChecked()) {
            categories.append("user_");
            selectedCount++;
        }

        String lastSet = categories.toString();
        // With no toggle checked, the defaults are both shown on the toggles and saved, so the
        // stored value is never empty; selectedCount stays 0 in that case.
        if (lastSet.length() == 0) applyCategories(lastSet = app.defaults.thumbnailCategories);

        app.sharedPreferences.edit().putString("ThumbnailCategories", lastSet).commit();    }

}
