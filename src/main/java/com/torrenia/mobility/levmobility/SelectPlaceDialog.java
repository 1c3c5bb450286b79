/*
 * Builds and shows a dialog for choosing a place. The constructor captures the application,
 * resources and the optional place entry, prepares the main activity, derives the page id, then
 * calls showDialog. showDialog inflates dialog_select_place, wires the buttons and title row, and
 * queries the place table for the group's enabled places sorted by label. It then posts either an
 * empty-state refresh task or a PlaceListRenderer to the view. Save copies selectedPlace into the
 * entry; both save and close dismiss the dialog and null the dialog field.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.gridlayout.widget.GridLayout;

import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import app.ui.PageDialogHelper;
import app.ui.SafeViewRefreshTask;
import core.AppLogger;
import core.AppPreferences;

import com.torrenia.mobility.grouptracker.R;

public class SelectPlaceDialog {

    /**
     * Holds the application's preferences object, assigned from app.preferences in the
     * constructor.
     */
    public final AppPreferences logger;
    public final Lev_ThisApplication app;
    public Context context;
    public final LocaleActivity dialogFactory;
    public final Runnable onDone;
    public final LevActivity_Main.PageState mainScreen;
    public Resources resources;
    public PageFragment group;
    public GridLayout placesGrid;
    /**
     * Starts at 0 and becomes the entry's placeId when an entry is given; the place query does not
     * use it, it uses mainScreen.groupId.
     */
    public Long groupId = 0L;
    /**
     * Page id given to PageDialogHelper.applyPage: the fragment's groupId, or the default group id
     * when the fragment is null; it stays null when there is no main activity.
     */
    public Long selectedId;
    public TextView errorText;
    public AlertDialogWrapper dialog;
    /**
     * Chosen place key: taken from the entry, else from the first default field, and written back
     * to the entry on save.
     */
    public String selectedPlace = null;
    public View selectPlaceView;
    /**
     * May be null, in which case save changes nothing outside the dialog.
     */
    public final ActionStore.PlaceTable.PlaceEntry placeEntry;
    public TextView promptText;

    public SelectPlaceDialog(ActionStore.PlaceTable.PlaceEntry placeEntry, LevActivity_Main.PageState owner, Runnable onDone, LocaleActivity dialogFactory) {

        String tag0 = "Dialog_SelectPlace".concat(".NEW: ");
        this.context = LocaleHelper.appContext;
        this.resources = this.context.getResources();
        this.app = (Lev_ThisApplication) context.getApplicationContext();
        this.logger = app.preferences;
        this.mainScreen = owner;
        this.placeEntry = placeEntry;
        this.onDone = onDone;
        this.dialogFactory = dialogFactory;

        // Without a LocaleActivity to host it, no dialog can be built, so construction stops with
        // only the fields above set.
        if (dialogFactory == null) return;

        if (app.mainActivity != null) {
            app.mainActivity.prepareForDialog();
            this.group = owner.fragment;
            // Example: a fragment with groupId 12 gives selectedId 12; a null fragment gives the
            // default group id.
            this.selectedId = (group != null) ? group.groupId : Long.valueOf(app.defaults.defaultGroupId);
        }

        try {
            // Failures while building the dialog are logged here rather than thrown out of the
            // constructor.
            showDialog();
        } catch (Exception e) {
            app.logError(tag0, e, null);
        }

    }

    /**
     * Logs the close with the tag's hash code as event id, dismisses the dialog and clears the
     * field. A second call finds dialog null, and the resulting exception is caught and logged.
     */
    public void close() {
        String tag = String.format("%s.CloseClick: ", "Dialog_SelectPlace");
        try {
            app.logEvent(tag, "action CloseClick", AppLogger.CATEGORY_ACTION, tag.hashCode());

            dialog.dismiss();
            dialog = null;
            //Hint to the garbage collector that it's a good time to free memory
            System.gc();
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    public final void showDialog() {
        String tag = "Dialog_SelectPlace".concat(".showDialog: ");
        context = LocaleHelper.appContext;
        resources = context.getResources();
        String title = resources.getString(R.string.places_select_place);

        // An entry's values take precedence: placeKey becomes selectedPlace and placeId becomes
        // groupId.
        if (placeEntry != null) {
            selectedPlace = placeEntry.placeKey;
            groupId = Long.valueOf(placeEntry.placeId);
        }

        if (groupId == null) {
            groupId = 0L;
        }

        // The fallback reads index 0, so defaultFields must hold at least one element when no key
        // is given.
        if (selectedPlace == null) {
            selectedPlace = app.defaults.defaultFields[0];
        }

        //The content of the dialog is specified in dialog_select_place.xml in res/layout
        dialog = new AlertDialogWrapper(dialogFactory, R.layout.dialog_select_place);
        View contentView = dialog.contentView;
        AlertDialog.Builder builder = dialog.builder;
        // All three buttons get null labels; the neutral one closes through closeListener, the
        // negative one does nothing, and the positive one gets its handler after show.
        builder.setTitle(null);
        builder.setView(contentView);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, doNothing);
        builder.setNeutralButton(null, closeListener);
        dialog.dialog = builder.create();
        dialog.show();

        selectPlaceView = dialog.contentView.findViewById(R.id.llSelectPlace);
        PageDialogHelper.applyPage(selectedId, dialog);

        // Setting the listener on the positive button view replaces the builder's null listener,
        // so dismissal on save happens only in this handler.
        dialog.buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = String.format("%s.SaveClick: ", "Dialog_SelectPlace");
                try {
                    app.logEvent(tag, "action SaveClick", AppLogger.CATEGORY_ACTION, tag.hashCode());
                    // The selection step only re-enables the buttons; the entry is updated
                    // afterwards, so a failure there skips the write-back and the dismissal.
                    applyFieldSelection();
                    //Apply changes to the underlying entity this dialog was called with (if provided)
                    if (placeEntry != null) {
                        placeEntry.placeKey = selectedPlace;
                    }
                    dialog.dismiss();
                    dialog = null;
                    //Hint to the garbage collector that it's a good time to free memory
                    System.gc();
                } catch (Exception e) {
                    app.logError(tag, e, null);
                }
            }
        });

        errorText = dialog.contentView.findViewById(R.id.txtError);
        errorText.setVisibility(View.GONE);

        TextView titleText = (TextView) dialog.contentView.findViewById(R.id.tvTitleText);
        titleText.setText(title);

        LinearLayout titleRow = (LinearLayout) dialog.contentView.findViewById(R.id.llTitleRow);
        // Tapping the title row closes the dialog, the same as the neutral button.
        titleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        this.promptText = dialog.contentView.findViewById(R.id.tvSelectPlacesPrompt);
        // The prompt and grid start hidden; the empty-state branch below shows the prompt, and the
        // grid is left for the posted task.
        promptText.setVisibility(View.GONE);

        this.placesGrid = dialog.contentView.findViewById(R.id.gridSelectPlace);
        placesGrid.setVisibility(View.GONE);
        // When a group is set, the grid takes its column count from the page's sections.
        if (group != null) {
            // Without a page fragment, the grid keeps the column count from its layout.
            placesGrid.setColumnCount(group.groupSections.columnCount);
        }

        //Populate the group's enabled places from the local place table
        String tag1 = String.format("%s.PopulateMyGroupPlaces_FromLocal: ", "Dialog_SelectPlace");
        try {
            if (selectPlaceView != null) {
                // The filter uses the page's groupId narrowed to int, e.g. 7 gives "RegGroupID=7
                // AND NOT PlaceDisabled"; ids outside int range wrap.
                String sqlFilter = String.format(app.stringFormat, "RegGroupID=%d AND NOT PlaceDisabled", Integer.valueOf(mainScreen.groupId.intValue()));
                Cursor sessionCursor = app.database.placeTable.query(sqlFilter, "PlaceLabel ASC", null);
                ActionStore.PlaceTable sessionTable = app.database.placeTable;
                if (null != sessionTable) {
                    sessionCursor.moveToFirst();
                    int count = sessionCursor.getCount();
                    // With no rows the cursor is closed here; otherwise it is handed to
                    // PlaceListRenderer still open and positioned on the first row.
                    if (count <= 0) {
                        sessionCursor.close();
                        promptText.setVisibility(View.VISIBLE);
                        promptText.setText(resources.getString(R.string.places_add_some_places));
                        String tag2 = String.format("%s.RemoveRenederedGroupPlaces: ", "Dialog_SelectPlace");
                        // The posted task receives this dialog and a tag naming the removal of
                        // rendered places.
                        selectPlaceView.post(new SafeViewRefreshTask(this, tag2));
                    } else {
                        //Post to the view's thread to render the places
                        selectPlaceView.post(new PlaceListRenderer(this, tag1, count, sessionCursor, sessionTable));
                    }
                }

            }
        } catch (Exception e) {
            app.logError(tag1, e, null);
        }

        // Save ends up enabled and the negative button disabled; show is called a second time
        // here.
        enableSaveButtons();
        dialog.show();
    }

    private void applyFieldSelection() {
        String tag = String.format("%s.ApplyFieldChanges: ", "Dialog_SelectPlace");
        try {
            enableSaveButtons();
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    /**
     * The button states do not depend on the selection: positive is always enabled and negative
     * always disabled.
     */
    public final void enableSaveButtons() {
        dialog.buttonPositive.setEnabled(true);
        dialog.buttonNegative.setEnabled(false);
    }

    /**
     * Neutral button handler, which routes to close().
     */
    private final DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            close();
        }
    };

    /**
     * Negative button handler, which deliberately leaves the dialog as is.
     */
    private final DialogInterface.OnClickListener doNothing = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

}
