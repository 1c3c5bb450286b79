/*
 * Opens the place editor and saves it. The constructor registers the editor as app.placeEditor and
 * builds the dialog. showDialog copies the place into the fields and wires the icon picker and the
 * save button. save checks the name, reads the fields on the UI thread, then talks to the server
 * on a new thread. It posts the outcome back through errorText, which either shows a problem or
 * closes the dialog and refreshes the places.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;

import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;

/**
 * The place editor (app.placeEditor), opened by the edit-place buttons of the places section and
 * the selected-place menu: the place's name, its icon (iconLabel; a tap opens
 * SelectPlaceIconDialog, which shows the chosen icon here and keeps its name in place.r) and its
 * contact (name and phone, the arrival SMS recipient). Save sends name, icon and contact to the server
 * and, once the server took them, writes the place row (icon included) locally, then runs onSaved.
 * A place without id (the map's add-place mode) is added to its group. ref, the place's id or
 * name, is shown in the title.
 */
public class RunTask {
    /**
     * Prefix for every log tag of this editor, with ".NEW: " or ".SaveClick: " added.
     */
    public static final String TAG = "Dialog_EditPlace";
    public final Lev_ThisApplication app;
    public final Resources resources;
    public final LocaleActivity activity;
    public final ActionStore.PlaceTable.PlaceEntry place;
    public final Runnable onSaved;
    public final ChartDataLoader connectionHelper;
    public AlertDialogWrapper dialog;
    public TextView errorText;
    public TextView iconLabel;
    public EditText labelEdit;
    public EditText contactNameEdit;
    public EditText contactPhoneEdit;
    public boolean saving = false;

    /**
     * ref only reaches the title; the application, resources and icons all come from the context.
     */
    public RunTask(Context context, Runnable onSaved, Object ref, ActionStore.PlaceTable.PlaceEntry place, LocaleActivity activity) {
        this.app = (Lev_ThisApplication) context.getApplicationContext();
        this.resources = app.getResources();
        this.activity = activity;
        this.place = place;
        this.onSaved = onSaved;
        this.connectionHelper = new ChartDataLoader(app.connectionSettings, app);
        // Registered before the dialog is built, so it stays set even if showDialog throws; only a
        // successful save clears it.
        app.placeEditor = this;
        try {
            showDialog(ref);
        } catch (Exception e) {
            app.logError(TAG.concat(".NEW: "), e, null);
        }
    }

    public void showDialog(Object ref) {
        dialog = new AlertDialogWrapper(activity, R.layout.dialog_edit_place);
        View v = dialog.contentView;
        dialog.builder.setView(v);
        // No listener here: save's listener is put on the button itself after show, so a failed
        // check or save leaves the dialog open.
        dialog.builder.setPositiveButton(resources.getString(R.string.btn_save), null);
        dialog.builder.setNeutralButton(resources.getString(R.string.btn_close), null);
        dialog.dialog = dialog.builder.create();
        dialog.show();
        ((TextView) v.findViewById(R.id.tvTitleText)).setText(String.format("%s: %s", resources.getString(R.string.place_edit_title), ref));
        errorText = (TextView) v.findViewById(R.id.txtError);
        errorText.setVisibility(View.GONE);
        labelEdit = (EditText) v.findViewById(R.id.editPlaceLabel);
        labelEdit.setText(place.label);
        iconLabel = (TextView) v.findViewById(R.id.txtPlaceIcon);
        // The tag holds the icon name that save sends; a place without an icon keeps a null tag
        // and shows no drawable.
        iconLabel.setTag(place.iconName);
        if (place.iconName != null) {
            iconLabel.setCompoundDrawablesWithIntrinsicBounds(app.icons.getPlaceIcon(place.iconName), null, null, null);
        }
        iconLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SelectPlaceIconDialog(place, app.mainActivity.pageState, activity);
            }
        });
        contactNameEdit = (EditText) v.findViewById(R.id.editPlaceContactName);
        contactNameEdit.setText(place.contactName);
        contactPhoneEdit = (EditText) v.findViewById(R.id.editPlaceContactPhone);
        contactPhoneEdit.setText(place.contactPhone);
        dialog.buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    /** A name is needed; the save runs on its own thread and shows its outcome in the dialog. */
    public void save() {
        final String logTag = TAG.concat(".SaveClick: ");
        final String label = labelEdit.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces counts as empty and nothing is sent.
        if (label.length() == 0) {
            errorText.setText(resources.getString(R.string.place_enter_name));
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        // Guards against a second tap starting a parallel save; the flag is cleared in the
        // worker's finally.
        if (saving) return;
        saving = true;
        dialog.buttonPositive.setEnabled(false);
        // The field values are read here, on the UI thread, as finals for the worker thread.
        final String contactName = contactNameEdit.getText().toString().trim();
        final String contactPhone = contactPhoneEdit.getText().toString().trim();
        final String icon = (String) iconLabel.getTag();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String problem = null;
                try {
                    if (!connectionHelper.connect(logTag)) {
                        problem = "No network connection.";
                    } else {
                        // The in-memory place takes the edits once connected, before the server
                        // answers; the local row is written only when code is above 0.
                        place.label = label;
                        place.contactName = contactName;
                        place.contactPhone = contactPhone;
                        // With no icon chosen, the previous value of r is kept.
                        if (icon != null) place.r = icon;
                        ChartDataLoader.SaveResult r = connectionHelper.savePlace(place);
                        if (r != null && r.code > 0) {
                            // The server's id replaces the place's. For example, code 1 with newId
                            // 57 gives a new place id 57 before its row is written.
                            place.id = r.newId;
                            app.database.placeTable.update(place);
                        } else {
                            // A null result means no answer; otherwise the server's own message is
                            // shown.
                            problem = (r == null) ? "Problem with database connection." : r.message;
                        }
                    }
                } catch (Exception e) {
                    app.logError(logTag, e, null);
                    problem = "Problem with network connection.";
                } finally {
                    // Runs on every path, so saving is false again before the outcome reaches the
                    // screen and a retry after an error works.
                    connectionHelper.disconnect(logTag);
                    saving = false;
                }
                final String shown = problem;
                // posting to the view moves the outcome onto the UI thread.
                errorText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enabled on both paths, since the dialog stays open after an error.
                        dialog.buttonPositive.setEnabled(true);
                        if (shown != null) {
                            errorText.setText(shown);
                            errorText.setVisibility(View.VISIBLE);
                            return;
                        }
                        dialog.dismiss();
                        // Cleared only if no newer editor has replaced this one.
                        if (app.placeEditor == RunTask.this) app.placeEditor = null;
                        if (onSaved != null) onSaved.run();
                        // Each link is checked, so a save with no page showing still closes
                        // cleanly.
                        if (app.mainActivity != null && app.mainActivity.pageState != null && app.mainActivity.pageState.fragment != null) {
                            app.mainActivity.pageState.fragment.reloadPlaces();
                        }
                    }
                });
            }
        }).start();
    }
}
