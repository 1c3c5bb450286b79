/*
 * Routes clicks from the journey dialog to one of four actions chosen by kind. Save and clear both
 * validate, pull field edits in through applyChanges and may send the start or end SMS. Both then
 * copy the dialog's fields into the group's journey record, persist the group and the journey, and
 * start afterSaveTask on a new thread. Clear also drops the ETA and resets the journey type to
 * none before the copy. A type radio button only resets the selection and re-renders the fields,
 * without saving.
 */
package app.ui;

import android.view.View;
import android.widget.RadioButton;

import com.torrenia.mobility.levmobility.ActionStore;
import com.torrenia.mobility.levmobility.JourneyDialog;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;

import core.AppLogger;

// kind: 0 saves the journey, 1 clears it, 2 closes the dialog, anything else is a journey type radio button
public final class JourneyDialogClickListener implements View.OnClickListener {
    /**
     * Fixed per instance, so each button needs its own listener with its own kind.
     */
    public final int kind;
    public final JourneyDialog dialog;

    public JourneyDialogClickListener(JourneyDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                String tag = String.format("%s.SaveClick: ", "Dialog_JourneyZZZ");
                try {
                    dialog.app.logEvent(tag, "action SaveClick", AppLogger.LEVEL_ACTION, tag.hashCode());
                    if (dialog.validate()) {
                        dialog.applyChanges();
                        // The ETA comes from the ETA view's tag, which must hold a Long or null;
                        // any other type fails the cast and is logged by the catch.
                        dialog.etaTime = (Long) dialog.etaTimeView.getTag();
                        // With the custom type checked, the saved type name is the user's custom
                        // name rather than the selected type's name.
                        if (dialog.customTypeCheck.isChecked()) {
                            dialog.journeyTypeName = dialog.customTypeName;
                        }
                        // Copies dialog state into the shared journey record. Every sent-at
                        // timestamp is cleared, so sends recorded earlier do not carry over, and
                        // boolean flags are stored as 1L or 0L.
                        ActionStore.RunTask.GotoPlaceRecord journey = dialog.groupInfo.journey;
                        journey.typeId = dialog.journeyTypeId;
                        journey.typeName = dialog.journeyTypeName;
                        journey.startPoint = dialog.startPoint;
                        journey.endPoint = dialog.endPoint;
                        journey.notes = dialog.notes;
                        journey.customTypeName = dialog.customTypeName;
                        journey.etaTime = dialog.etaTime;
                        journey.etaEnabled = dialog.etaEnabled ? 1L : 0L;
                        journey.lateAlertSentAt = null;
                        journey.lateArriveTime = dialog.lateArriveTime;
                        journey.lateArriveNote = dialog.lateArriveNote;
                        journey.lateArriveMinutes = dialog.lateArriveMinutes;
                        journey.sendSms = dialog.sendSmsEnabled ? 1L : 0L;
                        journey.contactName = dialog.contactName;
                        journey.contactPhone = dialog.contactPhone;
                        journey.notifyOnStart = dialog.notifyOnStart ? 1L : 0L;
                        journey.startSentAt = null;
                        journey.startTemplateOtherType = dialog.startTemplateOtherType;
                        journey.startTemplateFirstType = dialog.startTemplateFirstType;
                        journey.startMessage = dialog.startMessage;
                        journey.startMessageEdited = dialog.startMessageEdited ? 1L : 0L;
                        journey.nearPlaceSmsEnabled = dialog.sendNearPlaceSms ? 1L : 0L;
                        journey.nearSmsSentAt = null;
                        journey.nearSmsFormat = dialog.nearPlaceSmsFormat;
                        journey.nearPlaceSmsText = dialog.nearPlaceSmsText;
                        journey.nearPlaceDistance = dialog.distanceThreshold;
                        journey.endAlertSentAt = null;
                        journey.endTime = dialog.endTime;
                        journey.endNote = dialog.endNote;
                        journey.endMinutes = dialog.endMinutes;
                        journey.notifyOnEnd = dialog.notifyOnEnd ? 1L : 0L;
                        journey.endSentAt = null;
                        journey.endTemplateOtherType = dialog.endTemplateOtherType;
                        journey.endTemplateFirstType = dialog.endTemplateFirstType;
                        journey.endMessage = dialog.endMessage;
                        // The start SMS is sent only when SMS is enabled app-wide, a type id above
                        // 0 is chosen, a phone number and a start message exist, and both send and
                        // notify-on-start are on.
                        if (dialog.app.smsFeatureEnabled && dialog.journeyTypeId > 0L && dialog.contactPhone.length() > 0
                                && dialog.startMessage.length() > 0 && dialog.sendSmsEnabled && dialog.notifyOnStart) {
                            // Type id 1 selects the first-type template, and any other positive id
                            // the other-type template. The built text replaces
                            // dialog.startMessage, while journey.startMessage keeps the value
                            // copied above.
                            String text = dialog.startMessage = dialog.buildMessage(dialog.journeyTypeId.longValue() == 1L
                                    ? dialog.startTemplateFirstType : dialog.startTemplateOtherType);
                            Lev_ThisApplication.PendingSave message = dialog.app.new PendingSave(dialog.contactPhone, text);
                            dialog.app.sendSms(message);
                            // Overwrites the null set during the copy with the send time.
                            dialog.groupInfo.journey.startSentAt = dialog.store.currentTime();
                        }
                        dialog.app.database.groupTable.saveGroup(dialog.groupInfo.group);
                        dialog.app.database.gotoPlaceTable.saveGoto(dialog.groupInfo.journey);
                        // afterSaveTask runs on its own thread, after both saves have been issued
                        // on this one.
                        new Thread(dialog.afterSaveTask).start();
                    }
                } catch (Exception e) {
                    // Any failure, from validation through the saves, is logged with the SaveClick
                    // tag.
                    dialog.app.logError(tag, e, null);
                }
                return;
            }
            case 1: {
                // Clear ends the journey. The end SMS may be sent, then the type is reset to none
                // and that cleared state is saved.
                String tag = String.format("%s.ClearClick: ", "Dialog_JourneyZZZ");
                try {
                    dialog.app.logEvent(tag, "action ClearClick", AppLogger.LEVEL_ACTION, tag.hashCode());
                    if (dialog.validate()) {
                        dialog.applyChanges();
                        // With the ETA dropped here, the record's etaTime is saved as null.
                        dialog.etaTime = null;
                        dialog.renderEta(null);
                        if (dialog.customTypeCheck.isChecked()) {
                            dialog.journeyTypeName = dialog.customTypeName;
                        }
                        // Records whether the end SMS went out, so the copy below keeps endSentAt,
                        // holding the send time, instead of clearing it; with no send it stays
                        // null.
                        boolean endSent = false;
                        // Same gate as the start SMS, but with the end message and notify-on-end.
                        if (dialog.app.smsFeatureEnabled && dialog.journeyTypeId > 0L && dialog.contactPhone.length() > 0
                                && dialog.endMessage.length() > 0 && dialog.sendSmsEnabled && dialog.notifyOnEnd) {
                            String text = dialog.endMessage = dialog.buildMessage(dialog.journeyTypeId.longValue() == 1L
                                    ? dialog.endTemplateFirstType : dialog.endTemplateOtherType);
                            Lev_ThisApplication.PendingSave message = dialog.app.new PendingSave(dialog.contactPhone, text);
                            dialog.app.sendSms(message);
                            dialog.groupInfo.journey.endSentAt = dialog.store.currentTime();
                            endSent = true;
                        }
                        // The reset happens before the copy, so the saved record gets typeId 0 and
                        // type name none.
                        dialog.selectedEntry = null;
                        dialog.journeyListLayout.setVisibility(View.GONE);
                        dialog.journeyTypeId = 0L;
                        dialog.journeyTypeName = "none";
                        dialog.typeOptionsLayout.setVisibility(View.GONE);
                        dialog.selectedTypeRadio = dialog.noneTypeRadio;
                        dialog.renderJourneyFields();
                        // Same field copy as the save path, now taken from the reset state;
                        // startSentAt is cleared even if a start SMS was recorded before.
                        ActionStore.RunTask.GotoPlaceRecord journey = dialog.groupInfo.journey;
                        journey.typeId = dialog.journeyTypeId;
                        journey.typeName = dialog.journeyTypeName;
                        journey.startPoint = dialog.startPoint;
                        journey.endPoint = dialog.endPoint;
                        journey.notes = dialog.notes;
                        journey.customTypeName = dialog.customTypeName;
                        journey.etaTime = dialog.etaTime;
                        journey.etaEnabled = dialog.etaEnabled ? 1L : 0L;
                        journey.lateAlertSentAt = null;
                        journey.lateArriveTime = dialog.lateArriveTime;
                        journey.lateArriveNote = dialog.lateArriveNote;
                        journey.lateArriveMinutes = dialog.lateArriveMinutes;
                        journey.sendSms = dialog.sendSmsEnabled ? 1L : 0L;
                        journey.contactName = dialog.contactName;
                        journey.contactPhone = dialog.contactPhone;
                        journey.notifyOnStart = dialog.notifyOnStart ? 1L : 0L;
                        journey.startSentAt = null;
                        journey.startTemplateOtherType = dialog.startTemplateOtherType;
                        journey.startTemplateFirstType = dialog.startTemplateFirstType;
                        journey.startMessage = dialog.startMessage;
                        journey.startMessageEdited = dialog.startMessageEdited ? 1L : 0L;
                        journey.nearPlaceSmsEnabled = dialog.sendNearPlaceSms ? 1L : 0L;
                        journey.nearSmsSentAt = null;
                        journey.nearSmsFormat = dialog.nearPlaceSmsFormat;
                        journey.nearPlaceSmsText = dialog.nearPlaceSmsText;
                        journey.nearPlaceDistance = dialog.distanceThreshold;
                        journey.endAlertSentAt = null;
                        journey.endTime = dialog.endTime;
                        journey.endNote = dialog.endNote;
                        journey.endMinutes = dialog.endMinutes;
                        journey.notifyOnEnd = dialog.notifyOnEnd ? 1L : 0L;
                        journey.endSentAt = endSent ? journey.endSentAt : null;
                        journey.endTemplateOtherType = dialog.endTemplateOtherType;
                        journey.endTemplateFirstType = dialog.endTemplateFirstType;
                        journey.endMessage = dialog.endMessage;
                        // The group row is saved before the journey row.
                        dialog.app.database.groupTable.saveGroup(dialog.groupInfo.group);
                        dialog.app.database.gotoPlaceTable.saveGoto(dialog.groupInfo.journey);
                        new Thread(dialog.afterSaveTask).start();
                    }
                } catch (Exception e) {
                    dialog.app.logError(tag, e, null);
                }
                return;
            }
            // Closing is left to the dialog, with no save.
            case 2:
                dialog.onCloseClick();
                return;
            // Any other kind must be attached to a RadioButton, or the cast fails.
            default: {
                RadioButton button = (RadioButton) view;
                dialog.journeyListLayout.setVisibility(View.GONE);
                // Choosing a type button resets the type to 0 and none, hides the type-specific
                // layouts and clears the chosen entry before the fields are re-rendered.
                dialog.journeyTypeId = 0L;
                dialog.journeyTypeName = "none";
                dialog.typeOptionsLayout.setVisibility(View.GONE);
                dialog.selectedTypeRadio = button;
                dialog.selectedEntry = null;
                dialog.renderJourneyFields();
                return;
            }
        }
    }
}
