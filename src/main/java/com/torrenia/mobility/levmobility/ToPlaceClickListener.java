/*
 * On the UI thread the press collects the place and the new contact, marks a save in progress and
 * shows the saving prompt. A new thread then talks to the server and posts the outcome back
 * through errorText. owner.updateInProgress blocks a second press until the finally block clears
 * it. The place entry is changed before the server call and restored if the save fails, so the
 * entry and the local row change only when the server accepts.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

/**
 * The journey dialog's "to place" text: the SMS recipient shown (name and phone number) becomes
 * the selected place's contact, first on the server and then, once the server took it, in the
 * local place row. The outcome shows in the dialog's error line.
 */
public class ToPlaceClickListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public ToPlaceClickListener(JourneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        final String logTag = "Dialog_JourneyZZZ".concat(".UpdatePlaceSMS: ");
        // A press does nothing without a selected radio or while a save runs; a radio whose tag is
        // null also ends it.
        if (owner.selectedPlaceRadio == null || owner.updateInProgress) return;
        final ActionStore.PlaceTable.PlaceEntry place = (ActionStore.PlaceTable.PlaceEntry) owner.selectedPlaceRadio.getTag();
        if (place == null) return;
        final String name = owner.smsRecipientName;
        // The phone is read from the edit text here on the UI thread, while the name comes from a
        // stored field, not a view.
        final String phone = owner.smsPhoneEdit.getText().toString();
        owner.smsRecipientPhone = phone;
        owner.updateInProgress = true;
        owner.errorText.setVisibility(View.GONE);
        owner.progressBar.setVisibility(View.VISIBLE);
        owner.promptText.setVisibility(View.VISIBLE);
        owner.promptText.setText("Saving...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                boolean saved = false;
                final String oldName = place.contactName;
                final String oldPhone = place.contactPhone;
                try {
                    if (!owner.connectionHelper.connect(logTag)) {
                        result = "No network connection.";
                    } else {
                        // The entry itself is what updatePlace sends, so the new contact must be
                        // in it first.
                        place.contactName = name;
                        place.contactPhone = phone;
                        ChartDataLoader.SaveResult r = owner.connectionHelper.updatePlace(place.id, place.label, place);
                        // Only a positive code counts as saved. A code of 0 shows r.message and
                        // restores the old contact, and a null result shows the database message.
                        if (r != null && r.code > 0) {
                            saved = true;
                            owner.app.database.placeTable.update(place);
                            result = "Save OK";
                        } else {
                            result = (r == null) ? "Problem with database connection." : r.message;
                        }
                    }
                } catch (Exception e) {
                    owner.app.logError(logTag, e, null);
                    result = "Problem with network connection.";
                } finally {
                    // disconnect runs on every path, including a failed connect or an exception.
                    owner.connectionHelper.disconnect(logTag);
                    if (!saved) {
                        place.contactName = oldName;
                        place.contactPhone = oldPhone;
                    }
                    owner.updateInProgress = false;
                }
                final String shown = result;
                // Posting to errorText moves the view changes onto the UI thread.
                owner.errorText.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.progressBar.setVisibility(View.GONE);
                        owner.promptText.setVisibility(View.GONE);
                        owner.errorText.setVisibility(View.VISIBLE);
                        owner.errorText.setText(shown);
                    }
                });
            }
        }).start();
    }
}
