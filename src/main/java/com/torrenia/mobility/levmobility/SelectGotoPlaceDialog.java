/*
 * Shows a dialog for choosing where a group page is heading (nothing, a free-text goal or one of
 * the group's enabled places), with an optional ETA, a late-arrival alert and start, near-place
 * and end SMS messages. The constructor builds everything through showDialog, which copies the
 * page's gotoInfo into fields, inflates the layout and wires the listeners. Each listener changes
 * a field and calls renderFields, renderEta or updateSmsViews, which push the fields back into the
 * views and rebuild the SMS texts with formatSms. saveClick and clearClick copy the fields back
 * into gotoInfo, may send an SMS, save locally and start UpdateGotoPlaceTask for the server.
 */
package com.torrenia.mobility.levmobility;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.ActionStore.PlaceTable;

import androidx.core.app.ActivityCompat;
import core.AppLogger;
import core.AppPreferences;
import androidx.core.content.PermissionChecker;
import util.StringUtil;
import app.ui.AlertDialogWrapper;
import app.ui.ButtonTags;
import app.ui.ClearViewsRunnable2;
import app.ui.EditTextUtil;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import app.ui.PageDialogHelper;

public class SelectGotoPlaceDialog
{
    /**
     * Activity the AlertDialogWrapper is built on in showDialog; resources come from the
     * application context, not from this activity.
     */
    public final LocaleActivity host;
    /**
     * Source of the current time (now) and of every date, time and duration string this dialog
     * shows or sends.
     */
    public final AppPreferences clock;
    public final Lev_ThisApplication app;
    public Context context;
    @SuppressWarnings("FieldCanBeLocal")
    public Resources resources;
    /**
     * Page whose gotoInfo showDialog reloads and copies into the fields, and which saveClick and
     * clearClick overwrite from them; its groupId, groupName and fragment also feed the place
     * query and formatSms.
     */
    public final LevActivity_Main.PageState gotoState;
    /**
     * Server access for both background tasks; each task connects before its update and
     * disconnects in its finally block. Stays null if construction fails before it is assigned.
     */
    public ChartDataLoader dataHelper = null;
    public AlertDialogWrapper dialog;
    public TextView errorText;
    public TextView promptText;
    public ProgressBar progressBar;
    public TextView negativeText;
    public TextView positiveText;
    public TextView selectGotoPlaceText;
    public TextView etaText;
    public TextView adjustEtaText;
    public TextView dateAdjustText;
    public TextView smsNameText;
    public TextView toPlaceText;
    public TextView fromPlaceText;
    public CheckBox enableEtaCheck;
    public CheckBox lateArriveCheck;
    public CheckBox enableSmsCheck;
    public CheckBox startSmsCheck;
    public CheckBox nearPlaceSmsCheck;
    public CheckBox endSmsCheck;
    public LinearLayout selectLayout;
    public LinearLayout etaLayout;
    public LinearLayout dateAdjustLayout;
    public LinearLayout smsLayout;
    public LinearLayout searchLayout;
    public LinearLayout lateArriveLayout;
    public LinearLayout lateArriveDetailLayout;
    public LinearLayout smsConfigLayout;
    public LinearLayout placeListLayout;
    public LinearLayout nearPlaceSmsLayout;
    public LinearLayout nearPlaceDetailLayout;
    public Button clearDatetimeButton;
    public EditText hiddenFreeTextEdit;
    public EditText freeTextEdit;
    public EditText lateArriveEdit;
    public EditText smsPhoneEdit;
    public EditText startSmsEdit;
    public EditText nearPlaceSmsEdit;
    public EditText endSmsEdit;
    public RadioButton noneRadio;
    public RadioButton freeTextRadio;
    public RadioButton gotoPlaceRadio;
    public RadioButton placeRadio;
    /**
     * Top-level choice (none, free text or place) that renderFields checks again after unchecking
     * every place row.
     */
    public RadioButton selectedRadio = null;
    /**
     * Row of the place list the user picked; its tag is the PlaceTable.PlaceEntry that
     * renderFields copies into gotoType and the place fields. Null while no place is picked, which
     * validateInput refuses when the place radio is checked.
     */
    public RadioButton selectedPlaceRadio = null;
    public RadioButton lateOption1Radio;
    public RadioButton lateOption2Radio;
    public RadioButton lateOption3Radio;
    public RadioButton lateOption4Radio;
    public RadioButton distanceRadio500;
    public RadioButton distanceRadio1000;
    public RadioButton distanceRadio2000;
    public RadioButton distanceRadio5000;
    public View rootLayout;
    public Button minusMinuteButton;
    public Button plusMinuteButton;
    public Button minusHourButton;
    public Button plusHourButton;
    public Button minusDateButton;
    public Button plusDateButton;
    public Button minusMonthButton;
    public Button plusMonthButton;
    public Button minusYearButton;
    public Button plusYearButton;
    public String saveDetails;
    /**
     * 0 for no goto, 1 for free text, otherwise the id of the chosen place, as set by the radio
     * handlers and renderFields; the SMS code picks its templates by comparing it with 1.
     */
    public Long gotoType = 0L;
    public String placeName;
    /**
     * Goto text saved as gotoText and put in for $p: "none", the free text, or the chosen place's
     * label.
     */
    public String savedContactName;
    /**
     * Holds the chosen place's contactName (see renderFields); saved as placeContactName and
     * offered as the SMS name by the from-place link.
     */
    public String savedPhoneNumber;
    /**
     * Chosen place's contactPhone; saved as placeContactPhone and offered as the SMS number by the
     * from-place link.
     */
    public String placePhoneNumber;
    public String freeText;
    /**
     * ETA in epoch milliseconds, or null for no ETA. renderEta keeps it equal to etaText's tag,
     * which the adjust buttons and saveClick read.
     */
    public Long etaMillis;
    public boolean lateAlertEnabled = true;
    public String lateMessageFormat = "";
    public String lateArriveText = "";
    /**
     * Late-alert delay, 60 unless gotoInfo.lateTime is set. renderEta checks the late radio whose
     * tag (30, 60, 120 or 300) equals it.
     */
    public long lateAlertDelay = 60;
    /**
     * Master SMS switch: clearClick and saveClick send only while it is on, and validateInput
     * turns it off on any input error.
     */
    public boolean smsEnabled = false;
    /**
     * SMS recipient name and number, taken from gotoInfo, from the chosen place or from the
     * contact search, and shown by updateSmsViews.
     */
    public String contactName = "";
    public String phoneNumber = "";
    public boolean startSmsEnabled = true;
    /**
     * showDialog fills the templates below with fixed text on every open, and formatSms expands
     * them; the formats stored in gotoInfo are not read back.
     */
    public String startSmsFormat = "";
    public String nearPlaceArriveFormat = "";
    public String startSmsText = "";
    public boolean nearPlaceEnabled = true;
    public String nearPlaceFormat = "";
    public String nearPlaceText = "";
    /**
     * Near-place radius in meters, 1000 unless gotoInfo.nearDistance is set; matched against the
     * distance radio tags and written as $D in kilometres.
     */
    public long distanceMeters = 1000;
    public boolean endSmsEnabled = false;
    public String endSmsFormat = "";
    public String arriveSmsFormat = "";
    public String endSmsText = "";
    /**
     * showDialog copies this into nearPlaceFormat; the constructor swaps in a vehicle variant
     * before that copy happens.
     */
    public String nearPlaceDefaultFormat = "$G : $m : Less than $D from $P";
    /**
     * Busy flags for UpdateGotoPlaceTask and UpdatePlaceSmsTask. While one is set, that task
     * returns "Save already in progress." instead of saving, and its finally block clears the
     * flag.
     */
    public boolean gotoSaving = false;
    public boolean placeSaving = false;
    /**
     * The constructor sets this from the page fragment's styleId or from the app's default style
     * id, and it is passed to PageDialogHelper.applyPage; it stays null when there is no main
     * activity.
     */
    public Long initialEta;

    /**
     * Opens the dialog for the given page at once: showDialog runs before the constructor returns,
     * inside a try whose failure is only logged.
     */
    public SelectGotoPlaceDialog(LevActivity_Main.PageState page, LocaleActivity localeActivity)
    {
        String step = "Dialog_SelectGotoPlaceZZZ".concat(".NEW: ");
        context = LocaleHelper.appContext;
        resources = context.getResources();
        app = (Lev_ThisApplication)(context.getApplicationContext());
        clock = app.preferences;
        host = localeActivity;
        gotoState = page;
        // Only with a main activity is the screen refreshed and initialEta set; without one,
        // applyPage later receives null.
        if( app.mainActivity != null )
        {
            app.mainActivity.refresh();
            PageFragment newFragment = page.fragment;
            initialEta = (newFragment != null) ? newFragment.styleId : Long.valueOf(app.settings.defaultStyleId);
        }
        try
        {
            // The loader must exist before showDialog, whose controls start the tasks that use it.
            dataHelper = new ChartDataLoader(app.connectionSettings, app);
            // Must come before showDialog, which copies nearPlaceDefaultFormat into
            // nearPlaceFormat; the vehicle variant uses $M, the vehicle name, where the default
            // uses $m, the member name.
            if ( app.vehicleMode )
                nearPlaceDefaultFormat = "$G : vehicle $M : Less than $D from $P";
            showDialog();
        }
        catch (Exception ex)
        {
            app.logError(step, ex, null);
        }
    }

    /**
     * The goto dialog as the places section and the place menu open it: for the page given as
     * dialogHost, or else the main screen's current page, with place, when given, as the
     * destination (the place list, filled after this, then selects its row).
     */
    public SelectGotoPlaceDialog(PlaceTable.PlaceEntry place, Object dialogHost, LocaleActivity localeActivity)
    {
        // A host that is not a PageState, null included, falls back to the main activity's current
        // page.
        this((dialogHost instanceof LevActivity_Main.PageState) ? (LevActivity_Main.PageState) dialogHost
                : ((Lev_ThisApplication) LocaleHelper.appContext.getApplicationContext()).mainActivity.pageState, localeActivity);
        // showDialog has already run inside this(...), so these assignments replace the gotoType
        // and selectedRadio it derived from the stored gotoInfo; no view is redrawn here.
        if (place != null)
        {
            gotoType = place.id;
            selectedRadio = gotoPlaceRadio;
        }
    }

    /**
     * Reads the typed free text into freeText, then redraws. It must run before anything else
     * calls renderFields, which rewrites both free-text edits from freeText and would otherwise
     * drop unsaved typing; the focus listener and both save paths call it first.
     */
    public final void applyFieldChanges()
    {
        final String step = String.format("%s.ApplyFieldChanges: ", "Dialog_SelectGotoPlaceZZZ");
        try
        {
            freeText = freeTextEdit.getText().toString();
            renderFields();
        }
        catch (Exception ex)
        {
            app.logError(step, ex, null);
        }
    }

    /**
     * Ends the current goto. After validation it drops the ETA, may send the end SMS, resets the
     * choice to none, writes every field into gotoInfo, saves the group and the goto locally and
     * starts UpdateGotoPlaceTask.
     */
    public void clearClick()
    {
        final String step = String.format("%s.ClearClick: ", "Dialog_SelectGotoPlaceZZZ");
        try
        {
            app.logEvent(step, "action " +"ClearClick", AppLogger.LOG_ACTION, step.hashCode());
            if (validateInput())
            {
                applyFieldChanges();
                // renderEta(null) also clears etaText's tag and unchecks the ETA box, so a null
                // ETA is what gets saved.
                etaMillis = null;
                renderEta(etaMillis);
                // Captured before the reset below so that $p in the end SMS still carries the free
                // text; it is overwritten with "none" afterwards.
                if( freeTextRadio.isChecked() )
                    savedContactName = freeText;
                boolean endSmsSent = false;
                // gotoType still holds the old value here, so the end SMS belongs to the goto
                // being ended. The length of endSmsText is tested before the next line rebuilds
                // it.
                if( app.smsFeatureEnabled && gotoType > 0L && phoneNumber.length() > 0 &&  endSmsText.length() > 0 && smsEnabled && endSmsEnabled )
                {
                    // Rebuilt now so that $A carries the send time: a free-text goto (type 1) uses
                    // endSmsFormat and a place uses arriveSmsFormat.
                    endSmsText = formatSms(gotoType == 1L ? endSmsFormat : arriveSmsFormat);
                    Lev_ThisApplication.PendingSave s = app.new PendingSave(phoneNumber, endSmsText);
                    app.sendSms(s);
                    gotoState.gotoInfo.endSmsSentAt = clock.now();
                    endSmsSent = true;
                }
                // Same reset as the none radio's click handler.
                selectedPlaceRadio = null;
                placeListLayout.setVisibility(View.GONE);
                gotoType = 0L;
                savedContactName = "none";
                freeTextEdit.setVisibility(View.GONE);
                selectedRadio = noneRadio;
                renderFields();
                gotoState.gotoInfo.gotoType = gotoType;
                gotoState.gotoInfo.gotoText = savedContactName;
                gotoState.gotoInfo.placeName = placeName;
                gotoState.gotoInfo.placeContactName = savedPhoneNumber;
                gotoState.gotoInfo.placeContactPhone = placePhoneNumber;
                gotoState.gotoInfo.freeText = freeText;
                gotoState.gotoInfo.eta = etaMillis;
                gotoState.gotoInfo.lateAlert = lateAlertEnabled ? 1L : 0L;
                gotoState.gotoInfo.lateAlertSentAt = null;
                gotoState.gotoInfo.lateMessageFormat = lateMessageFormat;
                gotoState.gotoInfo.lateMessage = lateArriveText;
                gotoState.gotoInfo.lateTime = lateAlertDelay;
                gotoState.gotoInfo.smsAlert = smsEnabled ? 1L : 0L;
                gotoState.gotoInfo.smsName = contactName;
                gotoState.gotoInfo.smsPhone = phoneNumber;
                gotoState.gotoInfo.startSms = startSmsEnabled ? 1L : 0L;
                gotoState.gotoInfo.startSmsSentAt = null;
                gotoState.gotoInfo.startSmsPlaceFormat = nearPlaceArriveFormat;
                gotoState.gotoInfo.startSmsFormat = startSmsFormat;
                gotoState.gotoInfo.startSmsText = startSmsText;
                gotoState.gotoInfo.nearSms = nearPlaceEnabled ? 1L : 0L;
                gotoState.gotoInfo.nearSmsSentAt = null;
                gotoState.gotoInfo.nearSmsFormat = nearPlaceFormat;
                gotoState.gotoInfo.nearSmsText = nearPlaceText;
                gotoState.gotoInfo.nearDistance = distanceMeters;
                gotoState.gotoInfo.endSms = endSmsEnabled ? 1L : 0L;
                // Keeps the end-SMS time only when this call sent it; otherwise it is cleared
                // along with the other sent times.
                if ( !endSmsSent )
                    gotoState.gotoInfo.endSmsSentAt = null;
                gotoState.gotoInfo.endSmsPlaceFormat = arriveSmsFormat;
                gotoState.gotoInfo.endSmsFormat = endSmsFormat;
                gotoState.gotoInfo.endSmsText = endSmsText;
                // The local saves come before the server task, so the local record is written
                // whatever the server later answers.
                app.database.groupTable.saveGroup(gotoState.groupInfo);
                app.database.gotoPlaceTable.saveGoto(gotoState.gotoInfo);
                UpdateGotoPlaceTask goalTask = new UpdateGotoPlaceTask();
                goalTask.execute("");
            }
        }
        catch (Exception ex)
        {
            app.logError(step, ex, null);
        }
    }

    /**
     * Closes without writing anything; the neutral button and the title row both lead here.
     */
    public void closeClick()
    {
        final String step = String.format("%s.CloseClick: ", "Dialog_SelectGotoPlaceZZZ");
        try
        {
            app.logEvent(step, "action " +"CloseClick", AppLogger.LOG_ACTION, step.hashCode());
            dialog.dismiss();
        }
        catch (Exception ex)
        {
            app.logError(step, ex, null);
        }
    }

    // replaces the $x placeholders of an SMS template with the dialog values
    public final String formatSms(String templateText)
    {
        final String step = String.format("%s.FormatSMS: ", "Dialog_SelectGotoPlaceZZZ");
        String result = "";
        try
        {
            String replaceText;
            StringBuilder text = new StringBuilder();
            final int templateTextLength = templateText.length();
            char nextChar;
            // Walks the template once: a '$' takes the next character as a placeholder code, and
            // any other character is copied. Example: "$G : $m : will arrive $P at $E" with group
            // G1, member M1 and place P1 gives "G1 : M1 : will arrive P1 at " followed by the
            // formatted ETA.
            for (int i = 0; i < templateTextLength; i++)
            {
                nextChar = templateText.charAt(i);
                if (nextChar == '$')
                {
                    // A '$' as the template's last character makes charAt throw; the catch below
                    // logs it and the method returns an empty string.
                    nextChar = templateText.charAt(++i);
                    switch (nextChar)
                    {
                        // "$$" gives one literal '$'.
                        case '$':
                            text.append( '$' );
                            replaceText = null;
                            break;
                        case 'p':
                            replaceText = savedContactName;
                            break;
                        case 'm':
                            replaceText = gotoState.fragment.device.profile.memberName;
                            break;
                        case 'P':
                            replaceText = placeName;
                            break;
                        // At 1000 m or more the value is whole kilometres by integer division, so
                        // 1500 gives "1km" and 5000 gives "5km"; below that it has one decimal, so
                        // 500 gives "0.5km".
                        case 'D':
                            replaceText = distanceMeters >= 1000
                                    ? String.format(app.locale, "%dkm", distanceMeters/1000)
                                    : String.format(app.locale, "%.1fkm", distanceMeters/1000.0F);
                            break;
                        case 'F':
                            replaceText = freeText;
                            break;
                        case 'G':
                            replaceText = gotoState.groupName;
                            break;
                        case 'g':
                            replaceText = gotoState.groupShortName;
                            break;
                        // Passes "unknown time" as the fallback text for the case with no ETA.
                        case 'E':
                            replaceText = clock.formatTimeOrDefault(etaMillis, "unknown time");
                            break;
                        // $A is the current time, used by the end templates.
                        case 'A':
                            replaceText = clock.formatTimeOrDefault(clock.now(), "");
                            break;
                        case 'M':
                            replaceText = gotoState.fragment.device.profile.vehicleName;
                            break;
                        // An unknown code is kept as written, so "$x" stays "$x".
                        default:
                            text.append( '$' );
                            text.append( nextChar );
                            replaceText = null;
                    }
                    // A null value, such as no place name yet, adds nothing rather than the text
                    // "null".
                    if( replaceText != null )
                        text.append(replaceText);
                    continue;
                }
                text.append( nextChar );
            }
            result = text.toString();
        }
        catch (Exception ex)
        {
            app.logError(step, ex, null);
        }
        return result;
    }

    /**
     * Starts or updates the goto. It validates, takes the ETA from etaText's tag, writes every
     * field into gotoInfo, sends the start SMS if enabled, then saves locally and runs
     * UpdateGotoPlaceTask.
     */
    public void saveClick()
    {
        final String step = String.format("%s.SaveClick: ", "Dialog_SelectGotoPlaceZZZ");
        try
        {
            app.logEvent(step, "action " +"SaveClick", AppLogger.LOG_ACTION, step.hashCode());
            if (validateInput())
            {
                applyFieldChanges();
                // The tag, not the field, holds the ETA after the adjust buttons, because
                // renderEta stores each new value there.
                etaMillis = (Long) etaText.getTag();
                if( freeTextRadio.isChecked() )
                    savedContactName = freeText;
                gotoState.gotoInfo.gotoType = gotoType;
                gotoState.gotoInfo.gotoText = savedContactName;
                gotoState.gotoInfo.placeName = placeName;
                gotoState.gotoInfo.placeContactName = savedPhoneNumber;
                gotoState.gotoInfo.placeContactPhone = placePhoneNumber;
                gotoState.gotoInfo.freeText = freeText;
                gotoState.gotoInfo.eta = etaMillis;
                gotoState.gotoInfo.lateAlert = lateAlertEnabled ? 1L : 0L;
                // Every save clears all sent-at times. Only the start SMS may be stamped again
                // below, so the other alerts of this goto stay marked unsent.
                gotoState.gotoInfo.lateAlertSentAt = null;
                gotoState.gotoInfo.lateMessageFormat = lateMessageFormat;
                gotoState.gotoInfo.lateMessage = lateArriveText;
                gotoState.gotoInfo.lateTime = lateAlertDelay;
                gotoState.gotoInfo.smsAlert = smsEnabled ? 1L : 0L;
                gotoState.gotoInfo.smsName = contactName;
                gotoState.gotoInfo.smsPhone = phoneNumber;
                gotoState.gotoInfo.startSms = startSmsEnabled ? 1L : 0L;
                gotoState.gotoInfo.startSmsSentAt = null;
                gotoState.gotoInfo.startSmsPlaceFormat = nearPlaceArriveFormat;
                gotoState.gotoInfo.startSmsFormat = startSmsFormat;
                gotoState.gotoInfo.startSmsText = startSmsText;
                gotoState.gotoInfo.nearSms = nearPlaceEnabled ? 1L : 0L;
                gotoState.gotoInfo.nearSmsSentAt = null;
                gotoState.gotoInfo.nearSmsFormat = nearPlaceFormat;
                gotoState.gotoInfo.nearSmsText = nearPlaceText;
                gotoState.gotoInfo.nearDistance = distanceMeters;
                gotoState.gotoInfo.endSms = endSmsEnabled ? 1L : 0L;
                gotoState.gotoInfo.endSmsSentAt = null;
                gotoState.gotoInfo.endSmsPlaceFormat = arriveSmsFormat;
                gotoState.gotoInfo.endSmsFormat = endSmsFormat;
                gotoState.gotoInfo.endSmsText = endSmsText;
                // Sent only when the feature is on, a goto is chosen, a number is set, the current
                // start text is not empty, and both switches are on.
                if( app.smsFeatureEnabled && gotoType > 0L && phoneNumber.length() > 0 && startSmsText.length() > 0 && smsEnabled && startSmsEnabled )
                {
                    // Rebuilt at send time so $E and the names are current: free text uses
                    // startSmsFormat and a place uses nearPlaceArriveFormat.
                    startSmsText = formatSms(gotoType == 1L ? startSmsFormat : nearPlaceArriveFormat);
                    Lev_ThisApplication.PendingSave s = app.new PendingSave(phoneNumber, startSmsText);
                    app.sendSms(s);
                    gotoState.gotoInfo.startSmsSentAt = clock.now();
                }
                app.database.groupTable.saveGroup(gotoState.groupInfo);
                app.database.gotoPlaceTable.saveGoto(gotoState.gotoInfo);
                UpdateGotoPlaceTask goalTask = new UpdateGotoPlaceTask();
                goalTask.execute("");
            }
        }
        catch (Exception ex)
        {
            app.logError(step, ex, null);
        }
    }

    /**
     * Loads the page's goto into the fields, builds the dialog, finds and wires every view, then
     * selects the radio that matches gotoType. The order matters: renderEta needs etaText and the
     * late controls found first, and the final performClick calls need every view in place.
     */
    public final void showDialog()
    {
        final String step = "Dialog_SelectGotoPlaceZZZ".concat(".showDialog: ");
        context = LocaleHelper.appContext;
        resources = context.getResources();
        // Reloads so the fields copy the latest stored goto. A null gotoType, lateTime, smsPhone,
        // startSmsText or nearDistance keeps the field's default; the four flag values are unboxed
        // directly and must be non-null.
        gotoState.reload();
        Long tmp = gotoState.gotoInfo.gotoType;
        gotoType = (tmp == null) ? gotoType : tmp;
        savedContactName = gotoState.gotoInfo.gotoText;
        placeName = gotoState.gotoInfo.placeName;
        savedPhoneNumber = gotoState.gotoInfo.placeContactName;
        placePhoneNumber = gotoState.gotoInfo.placeContactPhone;
        freeText = gotoState.gotoInfo.freeText;
        etaMillis = gotoState.gotoInfo.eta;
        lateAlertEnabled = gotoState.gotoInfo.lateAlert.longValue() != 0L;
        // Fixed text on every open; the saved format is not read back.
        lateMessageFormat = "$G : $m : late arriving $P";
        lateArriveText = gotoState.gotoInfo.lateMessage;
        lateAlertDelay = (gotoState.gotoInfo.lateTime == null) ? lateAlertDelay : gotoState.gotoInfo.lateTime;
        smsEnabled = gotoState.gotoInfo.smsAlert.longValue() != 0L;
        contactName = gotoState.gotoInfo.smsName;
        phoneNumber = (gotoState.gotoInfo.smsPhone == null) ? phoneNumber : gotoState.gotoInfo.smsPhone;
        startSmsEnabled = gotoState.gotoInfo.startSms.longValue() != 0L;
        startSmsFormat = "$G : $m : $F until $E";
        nearPlaceArriveFormat = "$G : $m : will arrive $P at $E";
        startSmsText = (gotoState.gotoInfo.startSmsText == null) ? startSmsText : gotoState.gotoInfo.startSmsText;
        nearPlaceEnabled = gotoState.gotoInfo.nearSms.longValue() != 0L;
        nearPlaceFormat = nearPlaceDefaultFormat;
        nearPlaceText = gotoState.gotoInfo.nearSmsText;
        distanceMeters = (gotoState.gotoInfo.nearDistance == null) ? distanceMeters : gotoState.gotoInfo.nearDistance;
        endSmsEnabled = gotoState.gotoInfo.endSms.longValue() != 0L;
        endSmsFormat = "$G : $m : $F finished at $A";
        arriveSmsFormat = "$G : $m : arrived $P at $A";
        endSmsText = gotoState.gotoInfo.endSmsText;
        String dialogTitle = resources.getString( R.string.group_menu_goto_place );
        // The wrapper inflates dialog_select_goto_place, and every control below is looked up in
        // its content view v.
        AlertDialogWrapper dialog = new AlertDialogWrapper(this.host, R.layout.dialog_select_goto_place);
        this.dialog = dialog;
        View v = dialog.contentView;
        dialog.builder.setTitle(null);
        dialog.builder.setView(v);
        // The builder gets no title and no positive or negative button; saving and clearing go
        // through the wrapper's own positiveButton and negativeButton, wired below.
        dialog.builder.setPositiveButton(null, null);
        dialog.builder.setNegativeButton(null, null);
        dialog.builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeClick();
            }
        });
        dialog.dialog = dialog.builder.create();
        dialog.show();
        rootLayout = v.findViewById(R.id.llSelectGotoPlace);
        // Applies initialEta to the shown dialog.
        PageDialogHelper.applyPage(initialEta, dialog);
        dialog.positiveButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveClick();
            }
        });
        dialog.negativeButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearClick();
            }
        });
        // The status views start hidden; the tasks' pre- and post-execute steps show them.
        selectGotoPlaceText = (TextView)v.findViewById(R.id.txtSelectGotoPlace);
        selectGotoPlaceText.setVisibility(View.GONE);
        errorText = (TextView)v.findViewById(R.id.txtError);
        errorText.setVisibility(View.GONE);
        promptText = (TextView)v.findViewById(R.id.txtPrompt);
        promptText.setVisibility(View.GONE);
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        TextView dialogTitleView = (TextView)v.findViewById(R.id.tvTitleText);
        dialogTitleView.setText(dialogTitle);
        LinearLayout llTitle = v.findViewById(R.id.llTitleRow);
        llTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeClick();
            }
        });
        LinearLayout llButtonBar = v.findViewById(R.id.llButtonBar);
        llButtonBar.setVisibility(View.VISIBLE);
        // Text-button copies of the dialog buttons, each of which hides itself before acting. The
        // negative one starts hidden and the positive one visible.
        negativeText = (TextView)v.findViewById(R.id.tvDialogNegative);
        negativeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeText.setVisibility(View.GONE);
                clearClick();
            }
        });
        negativeText.setVisibility(View.GONE);
        positiveText = (TextView)v.findViewById(R.id.tvDialogPositive);
        positiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveText.setVisibility(View.GONE);
                saveClick();
            }
        });
        positiveText.setVisibility(View.VISIBLE);
        // A second, hidden free-text edit that renderFields keeps equal to freeText; both edits
        // apply changes when they lose focus.
        hiddenFreeTextEdit = (EditText)v.findViewById(R.id.editFreeTextNextPlaceZZ);
        hiddenFreeTextEdit.setVisibility(View.GONE);
        hiddenFreeTextEdit.setText(gotoState.gotoInfo.freeText);
        hiddenFreeTextEdit.setOnFocusChangeListener(this.fieldFocusListener);
        freeTextEdit = (EditText)v.findViewById(R.id.editFreeTextNextPlace);
        freeTextEdit.setText(gotoState.gotoInfo.freeText);
        freeTextEdit.setOnFocusChangeListener(this.fieldFocusListener);
        // Only the choice section starts visible; renderFields and updateSmsViews open the others.
        selectLayout = (LinearLayout)v.findViewById(R.id.llSelectGotoPlaceSelect);
        selectLayout.setVisibility(View.VISIBLE);
        placeListLayout = (LinearLayout)v.findViewById(R.id.llSelectGotoPlaceList);
        placeListLayout.setVisibility(View.GONE);
        smsConfigLayout = (LinearLayout)v.findViewById(R.id.llConfigSMS);
        smsConfigLayout.setVisibility(View.GONE);
        etaLayout = (LinearLayout)v.findViewById(R.id.llEnterETA);
        etaLayout.setVisibility(View.GONE);
        dateAdjustLayout = (LinearLayout)v.findViewById(R.id.llDatetimeAdjust);
        dateAdjustLayout.setVisibility(View.GONE);
        noneRadio = (RadioButton)v.findViewById(R.id.rbNone);
        // None: no goto, goto text "none", and the free-text edit and place list hidden.
        noneRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radio = (RadioButton)view;
                placeListLayout.setVisibility(View.GONE);
                gotoType = 0L;
                savedContactName = "none";
                freeTextEdit.setVisibility(View.GONE);
                selectedRadio = radio;
                selectedPlaceRadio = null;
                renderFields();
            }
        });
        freeTextRadio = (RadioButton)v.findViewById(R.id.rbFreeText);
        // Free text: gotoType 1, with the goto text taken from the edit.
        freeTextRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radio = (RadioButton)view;
                placeListLayout.setVisibility(View.GONE);
                gotoType = 1L;
                freeTextEdit.setVisibility(View.VISIBLE);
                savedContactName = freeTextEdit.getText().toString();
                selectedRadio = radio;
                selectedPlaceRadio = null;
                renderFields();
            }
        });
        gotoPlaceRadio = (RadioButton)v.findViewById(R.id.rbGotoPlace);
        // Place: shows the list but leaves gotoType and selectedPlaceRadio unchanged; gotoType
        // becomes a place id only when renderFields sees a picked row.
        gotoPlaceRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radio = (RadioButton) view;
                placeListLayout.setVisibility(View.VISIBLE);
                freeTextEdit.setVisibility(View.GONE);
                selectedRadio = radio;
                renderFields();
            }
        });
        placeRadio = (RadioButton)v.findViewById(R.id.rbPlace);
        // Needs rootLayout, found above; the runnables posted to it build the rows later.
        PopulateMyGroupPlaces_FromLocal();
        enableEtaCheck = (CheckBox)v.findViewById(R.id.cbEnableETA);
        // Ticking or unticking the ETA box only toggles the adjust panel; renderEta then sets the
        // box to match whether an ETA exists.
        enableEtaCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustEtaText.performClick();
            }
        });

        adjustEtaText = (TextView)v.findViewById(R.id.txtAdjETA);
        adjustEtaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the panel starts from the current ETA or, when there is none, from now
                // plus one hour (3600000 ms); closing it keeps the ETA.
                if( dateAdjustLayout.getVisibility() != View.VISIBLE ) {
                    dateAdjustLayout.setVisibility(View.VISIBLE);
                    etaMillis = (Long) etaText.getTag();
                    if (etaMillis == null)
                         etaMillis = clock.now() + 3600000L;
                    renderEta(etaMillis);
                }
                else
                    dateAdjustLayout.setVisibility(View.GONE);
                updateSmsViews();
            }
        });
        TextView editETAText = (TextView)v.findViewById(R.id.txtEditETA);
        // Same toggle as adjustEtaText.
        editETAText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( dateAdjustLayout.getVisibility() != View.VISIBLE ) {
                    dateAdjustLayout.setVisibility(View.VISIBLE);
                    etaMillis = (Long) etaText.getTag();
                    if (etaMillis == null)
                        etaMillis = clock.now() + 3600000L;
                    renderEta(etaMillis);
                }
                else
                    dateAdjustLayout.setVisibility(View.GONE);
                updateSmsViews();
            }
        });
        // Its tag holds the ETA between renders.
        etaText = (TextView)v.findViewById(R.id.txtETA);
        lateArriveLayout = (LinearLayout)v.findViewById(R.id.llLateArriveAlert);
        lateArriveLayout.setVisibility(View.GONE);
        lateArriveCheck = (CheckBox)v.findViewById(R.id.cbSendLateArriveAlert);
        lateArriveCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the field rather than reading the box, then redraws to match.
                lateAlertEnabled = !lateAlertEnabled;
                renderEta(etaMillis);
            }
        });
        lateArriveDetailLayout = (LinearLayout) v.findViewById(R.id.llLateArriveAlertdetail);
        lateArriveDetailLayout.setVisibility(lateArriveCheck.isChecked() ? View.VISIBLE : View.GONE);
        lateArriveEdit =     (EditText)v.findViewById(R.id.editLateArriveAlert);
        lateOption1Radio =   (RadioButton)v.findViewById(R.id.rbLate1);
        lateOption2Radio =   (RadioButton)v.findViewById(R.id.rbLate2);
        lateOption3Radio =   (RadioButton)v.findViewById(R.id.rbLate3);
        lateOption4Radio =   (RadioButton)v.findViewById(R.id.rbLate4);
        // The tags are the delay values: each radio's click handler copies its tag into
        // lateAlertDelay, and renderEta compares them with it.
        lateOption1Radio.setTag(Integer.valueOf(30));
        lateOption2Radio.setTag(Integer.valueOf(60));
        lateOption3Radio.setTag(Integer.valueOf(120));
        lateOption4Radio.setTag(Integer.valueOf(300));
        lateOption1Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lateAlertDelay = ((Integer) lateOption1Radio.getTag()).intValue();
                renderEta(etaMillis);
            }
        });
        lateOption2Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lateAlertDelay = ((Integer) lateOption2Radio.getTag()).intValue();
                renderEta(etaMillis);
            }
        });
        lateOption3Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lateAlertDelay = ((Integer)lateOption3Radio.getTag()).intValue();
                renderEta(etaMillis);
            }
        });
        lateOption4Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lateAlertDelay = ((Integer)lateOption4Radio.getTag()).intValue();
                renderEta(etaMillis);
            }
        });
        // First render. By this point etaText, the late radios with their tags and the late
        // layouts have all been found, as renderEta requires.
        renderEta(etaMillis);
        minusMinuteButton = (Button)v.findViewById(R.id.btnMinusMinute);
        plusMinuteButton = (Button)v.findViewById(R.id.btnPlusMinute);
        minusHourButton =  (Button)v.findViewById(R.id.btnMinusHour);
        plusHourButton =   (Button)v.findViewById(R.id.btnPlusHour);
        minusDateButton =  (Button)v.findViewById(R.id.btnMinusDate);
        plusDateButton =   (Button)v.findViewById(R.id.btnPlusDate);
        minusMonthButton =  (Button)v.findViewById(R.id.btnMinusMonth);
        plusMonthButton =   (Button)v.findViewById(R.id.btnPlusMonth);
        minusYearButton =  (Button)v.findViewById(R.id.btnMinusYear);
        plusYearButton =   (Button)v.findViewById(R.id.btnPlusYear);
        clearDatetimeButton =   (Button)v.findViewById(R.id.btnClearDatetime);
        // The month and year rows are hidden, so only the minute, hour and day steps and the clear
        // button can be reached.
        TableRow trForMonth = (TableRow)v.findViewById(R.id.trMonth);
        trForMonth.setVisibility(View.GONE);
        TableRow trForYear = (TableRow)v.findViewById(R.id.trYear);
        trForYear.setVisibility(View.GONE);
        // Each button's tag holds a signed step in milliseconds: 5 minutes is 300000, an hour
        // 3600000 and a day 86400000, while a month is taken as 30 days and a year as 365 days.
        ButtonTags.setTimeTag(clock, -5L * 60L * 1000L, minusMinuteButton);
        ButtonTags.setTimeTag(clock, 5L * 60L * 1000L, plusMinuteButton);
        ButtonTags.setTimeTag(clock, -60L * 60L * 1000L, minusHourButton);
        ButtonTags.setTimeTag(clock, 60L * 60L * 1000L, plusHourButton);
        ButtonTags.setTimeTag(clock, -24L * 60L * 60L * 1000L, minusDateButton);
        ButtonTags.setTimeTag(clock, 24L * 60L * 60L * 1000L, plusDateButton);
        ButtonTags.setTimeTag(clock, -30L * 24L * 60L * 60L * 1000L, minusMonthButton);
        ButtonTags.setTimeTag(clock, 30L * 24L * 60L * 60L * 1000L, plusMonthButton);
        ButtonTags.setTimeTag(clock, -365L * 24L * 60L * 60L * 1000L, minusYearButton);
        ButtonTags.setTimeTag(clock, 365L * 24L * 60L * 60L * 1000L, plusYearButton);
        // A null tag marks the clear button for dateAdjustClickListener.
        clearDatetimeButton.setTag(null);
        //click listeners, tag gives ms to adjust
        minusMinuteButton.setOnClickListener(dateAdjustClickListener);
        plusMinuteButton.setOnClickListener(dateAdjustClickListener);
        minusHourButton.setOnClickListener(dateAdjustClickListener);
        plusHourButton.setOnClickListener(dateAdjustClickListener);
        minusDateButton.setOnClickListener(dateAdjustClickListener);
        plusDateButton.setOnClickListener(dateAdjustClickListener);
        minusMonthButton.setOnClickListener(dateAdjustClickListener);
        plusMonthButton.setOnClickListener(dateAdjustClickListener);
        minusYearButton.setOnClickListener(dateAdjustClickListener);
        plusYearButton.setOnClickListener(dateAdjustClickListener);
        clearDatetimeButton.setOnClickListener(dateAdjustClickListener);
        dateAdjustText = (TextView)v.findViewById(R.id.txtDateAdjust);
        // The seek bar only updates the preview text; it never changes the ETA.
        SeekBar dateAdjustSeekBar = (SeekBar)v.findViewById(R.id.sbDateAdjust);
        dateAdjustSeekBar.setOnSeekBarChangeListener(this.dateAdjustListener);
        enableSmsCheck = (CheckBox)v.findViewById(R.id.cbEnableSMS);
        // Starts unchecked; updateSmsViews at the end of showDialog sets it from smsEnabled.
        enableSmsCheck.setChecked(false);
        enableSmsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean permissionNeeded = false;
                // From Build.VERSION_CODES.M on, if SEND_SMS is not granted, a permission dialog
                // carrying smsPermissionTask is shown, the box is unticked and smsEnabled stays as
                // it was.
                if ( enableSmsCheck.isChecked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionChecker.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED )
                {
                    String permissionsMessage = resources.getString( R.string.yesno_permission_required_for_sms );
                    MessageDialog permissionsDialog = new MessageDialog(resources.getString( R.string.yesno_permissions ), null, permissionsMessage, null, resources.getString( R.string.btn_grant ), null, resources.getString( R.string.btn_close ), smsPermissionTask, null, null, app.mainActivity, null);
                    enableSmsCheck.setChecked(false);
                    permissionNeeded = true;
                }
                if ( !permissionNeeded )
                {
                    smsEnabled = !smsEnabled;
                    updateSmsViews();
                }
            }
        });
        smsLayout = (LinearLayout) v.findViewById(R.id.llEnabledSMS);
        smsNameText = (TextView) v.findViewById(R.id.txtNameForSMS);
        smsPhoneEdit = (EditText) v.findViewById(R.id.editPhoneNumberForSMS);
        TextView smsSearchText = (TextView) v.findViewById(R.id.txtSearchPhone);
        smsSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the search section; the phone edit is editable only while that section
                // is open.
                searchLayout.setVisibility( searchLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE );
                smsPhoneEdit.setEnabled( searchLayout.getVisibility() == View.VISIBLE );
            }
        });
        searchLayout = (LinearLayout) v.findViewById(R.id.llSearch);
        toPlaceText = (TextView) v.findViewById(R.id.txtToPlace);
        toPlaceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current SMS name and number on the chosen place, through the server,
                // in the background.
                UpdatePlaceSmsTask placeTask = new UpdatePlaceSmsTask();
                placeTask.execute("");
            }
        });
        fromPlaceText = (TextView) v.findViewById(R.id.txtFromPlace);
        fromPlaceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the chosen place's contact into the SMS recipient and closes the search
                // section.
                contactName = savedPhoneNumber;
                phoneNumber = placePhoneNumber;
                updateSmsViews();
                searchLayout.setVisibility(View.GONE);
                smsPhoneEdit.setEnabled(false);
            }
        });
        TextView searchText = (TextView) v.findViewById(R.id.txtFromContacts);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean permissionError = false;
                // From Build.VERSION_CODES.M on, without READ_CONTACTS only the permission dialog
                // is shown.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED )
                {
                    permissionError = true;
                    String permissionsMessage = resources.getString( R.string.yesno_permission_required_for_contacts );
                    MessageDialog permissionsDialog = new MessageDialog(resources.getString( R.string.yesno_permissions ), null, permissionsMessage, null, resources.getString( R.string.btn_grant ), null, resources.getString( R.string.btn_close ), contactsPermissionTask, null, null, app.mainActivity, null);
                }
                if ( !permissionError )
                {
                    if ( app.contactSearch == null )
                        new SearchContactsDialog(gotoState);
                    // applyContactTask receives the picked contact.
                    app.contactSearch.showDialog(applyContactTask, 0, null);
                    searchLayout.setVisibility(View.GONE);
                    smsPhoneEdit.setEnabled(false);
                }
            }
        });
        startSmsCheck = (CheckBox) v.findViewById(R.id.cbSendStartSMS);
        // Each SMS part toggles its own field, then redraws.
        startSmsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSmsEnabled = !startSmsEnabled;
                updateSmsViews();
            }
        });
        startSmsEdit = (EditText) v.findViewById(R.id.editStartSMS);
        nearPlaceSmsLayout = (LinearLayout) v.findViewById(R.id.llNearPlaceSMS);
        nearPlaceSmsCheck = (CheckBox) v.findViewById(R.id.cbSendNearPlaceSMS);
        nearPlaceSmsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nearPlaceEnabled = !nearPlaceEnabled;
                updateSmsViews();
            }
        });
        nearPlaceDetailLayout = (LinearLayout) v.findViewById(R.id.llNearPlaceSMSdetail);
        nearPlaceDetailLayout.setVisibility(nearPlaceSmsCheck.isChecked() ? View.VISIBLE : View.GONE);
        nearPlaceSmsEdit =     (EditText)v.findViewById(R.id.editNearPlaceSMS);
        // The tags are the distances in meters: each radio's handler copies its tag into
        // distanceMeters, and updateSmsViews matches them against it.
        distanceRadio500 = (RadioButton)v.findViewById(R.id.rb1);
        distanceRadio1000 = (RadioButton)v.findViewById(R.id.rb2);
        distanceRadio2000 = (RadioButton)v.findViewById(R.id.rb3);
        distanceRadio5000 = (RadioButton)v.findViewById(R.id.rb4);
        distanceRadio500.setTag(Integer.valueOf(500));
        distanceRadio1000.setTag(Integer.valueOf(1000));
        distanceRadio2000.setTag(Integer.valueOf(2000));
        distanceRadio5000.setTag(Integer.valueOf(5000));
        distanceRadio500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distanceMeters = ((Integer)distanceRadio500.getTag()).intValue();
                updateSmsViews();
            }
        });
        distanceRadio1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distanceMeters = ((Integer)distanceRadio1000.getTag()).intValue();
                updateSmsViews();
            }
        });
        distanceRadio2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distanceMeters = ((Integer)distanceRadio2000.getTag()).intValue();
                updateSmsViews();
            }
        });
        distanceRadio5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distanceMeters = ((Integer)distanceRadio5000.getTag()).intValue();
                updateSmsViews();
            }
        });
        endSmsCheck = (CheckBox) v.findViewById(R.id.cbSendEndSMS);
        endSmsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endSmsEnabled = !endSmsEnabled;
                updateSmsViews();
            }
        });
        endSmsEdit = (EditText) v.findViewById(R.id.editEndSMS);

        dialog.show();
        // Selects the stored choice. For none and for free text, performClick runs the radio's
        // handler, which sets gotoType and savedContactName again and redraws through
        // renderFields; the free text is read from the edit filled from gotoInfo above.
        if ( this.gotoType == 0L)
        {
            // SMS is switched off whenever the stored goto is none.
            smsEnabled = false;
            selectedRadio = noneRadio;
            selectedPlaceRadio = null;
            noneRadio.performClick();
        }
        else
        if ( this.gotoType == 1L)
        {
            selectedRadio = freeTextRadio;
            selectedPlaceRadio = null;
            freeTextRadio.performClick();
        }
        else
        if ( this.gotoType > 1L)
        {
            // For a place, only selectedRadio is set. No handler runs, so the radio is checked the
            // next time renderFields runs.
            selectedRadio = gotoPlaceRadio;
        }
        // Brings the SMS views and the SMS box in line with the loaded values.
        updateSmsViews();
    }   //showdialog

    /**
     * Refuses an empty free text when free text is chosen, and a missing place when the place
     * radio is checked; both messages can appear together, one per line. On failure it shows them,
     * closes the place list and the adjust panel, and switches SMS off, which stays off until
     * ticked again.
     */
    public final boolean validateInput()
    {
        String lev_info = "";
        boolean retval = true;
        if ( freeTextRadio.isChecked() && EditTextUtil.textLength(freeTextEdit) == 0 )
        {
            lev_info = "Please enter goto text\n";
            retval = false;
        }
        if ( gotoPlaceRadio.isChecked() && selectedPlaceRadio == null )
        {
            lev_info = StringUtil.concat(lev_info, "Please select a place\n");
            retval = false;
        }
        if ( !retval )
        {
            errorText.setText(lev_info);
            errorText.setVisibility(View.VISIBLE);
            placeListLayout.setVisibility(View.GONE);
            dateAdjustLayout.setVisibility(View.GONE);
            smsEnabled = false;
            updateSmsViews();
        }
        return retval;
    }

    /**
     * Writes the ETA, or an empty text, into etaText as two lines and stores the ETA as the tag.
     * It then syncs the late-alert controls and rebuilds lateArriveText.
     */
    public final void renderEta(Long timestamp)
    {
        String localStr;
        String step = String.format("%s.renderETA: ", "Dialog_SelectGotoPlaceZZZ");
        StringBuilder etaStr = new StringBuilder();
        if ( timestamp != null )
        {
            long now = clock.now();
            // Only an ETA strictly later than now counts as future; one equal to now is shown as
            // due. Example: an ETA two hours ahead shows the weekday and HH:mm, then "+ " and the
            // duration from now.
            if (timestamp > now)
            {
                Object[] strArgs = new Object[1];
                AppPreferences dateObj = clock;
                // more than a week ahead shows the date instead of the time
                if ( timestamp - now > 604800000L )
                {
                    strArgs[0] = dateObj.formatWithPattern(timestamp, "EEE dd MMM");
                    localStr = String.format("%s", strArgs);
                    etaStr.append(localStr);
                } else
                {
                    strArgs[0] = dateObj.formatWithPattern(timestamp, "EEE HH:mm");
                    localStr = String.format("%s", strArgs);
                    etaStr.append(localStr);
                }
                etaStr.append("\n");
                etaStr.append(String.format("+ %s", clock.formatDuration(now, timestamp)));
            } else
            {
                Object[] strArgs = new Object[1];
                AppPreferences dateObj = clock;
                // The same one-week rule applies to a past ETA, which shows "DUE" with the date or
                // time, then "LATE" with how long ago it was.
                if ( now - timestamp > 604800000L )
                {
                    strArgs[0] = dateObj.formatWithPattern(timestamp, "EEE dd MMM");
                    localStr = String.format("DUE %s", strArgs);
                    etaStr.append(localStr);
                } else
                {
                    strArgs[0] = dateObj.formatWithPattern(timestamp, "EEE HH:mm");
                    localStr = String.format("DUE %s", strArgs);
                    etaStr.append(localStr);
                }
                etaStr.append("\n");
                etaStr.append(String.format("LATE %s", clock.formatDuration(timestamp, now)));
            }
            // The ETA box follows whether an ETA exists.
            enableEtaCheck.setChecked(true);
        }
        else
        {
            enableEtaCheck.setChecked(false);
        }
        // The tag is the single store of the ETA that saveClick, the adjust listeners and
        // renderFields read; the field is resynced from it.
        etaText.setTag(timestamp);
        etaText.setText(etaStr.toString());
        etaMillis = (Long) etaText.getTag();
        // Checks the radio whose tag equals the delay; a delay that matches no tag leaves the
        // radios as they were.
        if ( lateAlertDelay == ((Integer)lateOption1Radio.getTag()).intValue() )
            lateOption1Radio.setChecked(true);
        if ( lateAlertDelay == ((Integer)lateOption2Radio.getTag()).intValue() )
            lateOption2Radio.setChecked(true);
        if ( lateAlertDelay == ((Integer)lateOption3Radio.getTag()).intValue() )
            lateOption3Radio.setChecked(true);
        if ( lateAlertDelay == ((Integer)lateOption4Radio.getTag()).intValue() )
            lateOption4Radio.setChecked(true);
        lateArriveCheck.setChecked(lateAlertEnabled);
        lateArriveEdit.setText(lateArriveText);
        lateArriveEdit.setVisibility(lateAlertEnabled ? View.VISIBLE : View.GONE);
        lateArriveDetailLayout.setVisibility(lateArriveCheck.isChecked() ? View.VISIBLE : View.GONE);
        // The late-alert section is hidden on every render.
        lateArriveLayout.setVisibility(View.GONE);
        // Rebuilt from the fixed format so that $P and $E follow the current place and ETA.
        lateArriveText = formatSms(lateMessageFormat);
    }

    /**
     * Redraws the choice section from the fields and, when a place row is picked, copies that
     * place into gotoType and the place fields. It ends with renderEta and updateSmsViews, so
     * every section is refreshed.
     */
    public final void renderFields()
    {
        final String step = String.format("%s.renderSelectGotoPlaceFields: ", "Dialog_SelectGotoPlaceZZZ");
        int i;
        int places = placeListLayout.getChildCount();
        View radio;

        // uncheck every place radio before restoring the current selection
        for (i = 0; i < places; i++)
        {
            radio = placeListLayout.getChildAt(i);
            if (radio instanceof RadioButton)
                ((RadioButton)radio).setChecked(false);
        }
        if ( selectedRadio != null )
            selectedRadio.setChecked(true);
        // Picking a place takes effect here: the row's PlaceEntry sets gotoType to its id, the
        // goto text to its label and the contact fields to its contact, and the place radio reads
        // "Goto " plus the row text.
        if ( selectedPlaceRadio != null )
        {
            selectedPlaceRadio.setChecked(true);
            gotoPlaceRadio.setText(String.format("Goto %s", selectedPlaceRadio.getText().toString()));
            PlaceTable.PlaceEntry place = (PlaceTable.PlaceEntry)selectedPlaceRadio.getTag();
            gotoType = place.id;
            savedContactName = place.label;
            placeName = place.placeName;
            savedPhoneNumber = place.contactName;
            placePhoneNumber = place.contactPhone;
        }
        else
        {
            // With no place picked, the place radio shows the goto-place string followed by the
            // select string in brackets.
            gotoPlaceRadio.setText(String.format("%s (%s)", resources.getString(R.string.group_menu_goto_place), resources.getString(R.string.btn_select)));
        }
        placeListLayout.invalidate();
        hiddenFreeTextEdit.setText(freeText);
        hiddenFreeTextEdit.setEnabled(true);
        freeTextEdit.setText(freeText);
        freeTextEdit.setVisibility(freeTextRadio.isChecked() ? View.VISIBLE : View.GONE);
        freeTextEdit.setEnabled(true);
        // The ETA section is hidden for none and shown for free text or a place; the adjust panel
        // is closed in every case.
        if ( noneRadio.isChecked() )
        {
            etaLayout.setVisibility(View.GONE);
            dateAdjustLayout.setVisibility(View.GONE);
        }
        selectGotoPlaceText.setText("Goto place");
        dialog.setTitleText("Goto place");
        if ( freeTextRadio.isChecked() )
        {
            etaLayout.setVisibility(View.VISIBLE);
            dateAdjustLayout.setVisibility(View.GONE);
        }
        if ( gotoPlaceRadio.isChecked() )
        {
            etaLayout.setVisibility(View.VISIBLE);
            dateAdjustLayout.setVisibility(View.GONE);
        }
        dialog.positiveButton.setEnabled(true);
        dialog.negativeButton.setEnabled(true);
        // A local read of the tag; renderEta writes the field.
        Long etaMillis = (Long) etaText.getTag();
        renderEta(etaMillis);
        updateSmsViews();
    }

    /**
     * Shows the SMS section only for free text or a place with the SMS feature on, and rebuilds
     * the three SMS texts from the templates for that choice; with none chosen the texts are left
     * as they were. It then pushes every SMS field into its control.
     */
    public final void updateSmsViews()
    {
        String key;
        if ( noneRadio.isChecked() )
        {
            smsConfigLayout.setVisibility(View.GONE);
        }
        if ( freeTextRadio.isChecked() )
        {
            if ( app.smsFeatureEnabled ) {
                smsConfigLayout.setVisibility(View.VISIBLE);
                smsLayout.setVisibility(smsEnabled ? View.VISIBLE : View.GONE);
                // Free text has no place, so there is no near-place message and no place contact
                // link.
                nearPlaceSmsLayout.setVisibility(View.GONE);
                toPlaceText.setVisibility(View.GONE);
                fromPlaceText.setVisibility(View.GONE);
                startSmsText = formatSms(startSmsFormat);
                nearPlaceText = "";
                endSmsText = formatSms(endSmsFormat);
            }
            else
            {
                smsConfigLayout.setVisibility(View.GONE);
            }
        }
        if ( gotoPlaceRadio.isChecked() )
        {
            if ( app.smsFeatureEnabled ) {
                smsConfigLayout.setVisibility(View.VISIBLE);
                smsLayout.setVisibility(smsEnabled ? View.VISIBLE : View.GONE);
                nearPlaceSmsLayout.setVisibility(View.VISIBLE);
                toPlaceText.setVisibility(View.VISIBLE);
                fromPlaceText.setVisibility(View.VISIBLE);
                // A place uses the arrival templates and adds the near-place text.
                startSmsText = formatSms(nearPlaceArriveFormat);
                nearPlaceText = formatSms(nearPlaceFormat);
                endSmsText = formatSms(arriveSmsFormat);
            }
            else
            {
                smsConfigLayout.setVisibility(View.GONE);
            }
        }
        enableSmsCheck.setChecked(smsEnabled);
        smsLayout.setVisibility(smsEnabled ? View.VISIBLE : View.GONE);
        key = String.format("Send SMS to %s", contactName);
        smsNameText.setText(key);
        // The SMS edits are refilled from the fields on each call and are not read back anywhere
        // in this class.
        smsPhoneEdit.setText(phoneNumber);
        smsPhoneEdit.setEnabled( searchLayout.getVisibility() == View.VISIBLE );
        // Checks the radio whose tag equals distanceMeters; any other value leaves them as they
        // were.
        if ( distanceMeters == ((Integer)distanceRadio500.getTag()).intValue() )
            distanceRadio500.setChecked(true);
        if ( distanceMeters == ((Integer)distanceRadio1000.getTag()).intValue() )
            distanceRadio1000.setChecked(true);
        if ( distanceMeters == ((Integer)distanceRadio2000.getTag()).intValue() )
            distanceRadio2000.setChecked(true);
        if ( distanceMeters == ((Integer)distanceRadio5000.getTag()).intValue() )
            distanceRadio5000.setChecked(true);
        startSmsCheck.setChecked(startSmsEnabled);
        startSmsEdit.setText(startSmsText);
        startSmsEdit.setVisibility(startSmsEnabled ? View.VISIBLE : View.GONE);
        nearPlaceSmsCheck.setChecked(nearPlaceEnabled);
        nearPlaceSmsEdit.setText(nearPlaceText);
        nearPlaceSmsEdit.setVisibility(nearPlaceEnabled ? View.VISIBLE : View.GONE);
        nearPlaceDetailLayout.setVisibility(nearPlaceSmsCheck.isChecked() ? View.VISIBLE : View.GONE);
        endSmsCheck.setChecked(endSmsEnabled);
        endSmsEdit.setText(endSmsText);
        endSmsEdit.setVisibility(endSmsEnabled ? View.VISIBLE : View.GONE);
    }   //update sms views


    //handlers
    public final View.OnFocusChangeListener fieldFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final String step = String.format("%s.%s.onFocusChange: ", "Dialog_SelectGotoPlaceZZZ", context.getResources().getResourceEntryName(v.getId()));
            // Leaving either free-text edit stores its text and redraws.
            if( !hasFocus )
                applyFieldChanges();
        }
    };

    /**
     * Only previews an offset from now in dateAdjustText; nothing here changes the ETA.
     */
    public final SeekBar.OnSeekBarChangeListener dateAdjustListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            String str;
            String f = "Dialog_SelectGotoPlaceZZZ".concat("btnDateAdjust_OnClickListener.onProgressChanged: ");
            long now = clock.now();
            // each step of the seek bar is five minutes
            long changeMillis = progress * 300000L + now + 300000L;
            // Example: progress 0 gives now plus 5 minutes, and progress 11 gives now plus 60
            // minutes.
            str = String.format("Now + %s", clock.formatDuration(now, changeMillis));
            dateAdjustText.setText(str);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Applies the clicked button's step to the ETA held in etaText's tag, then redraws.
     */
    public final View.OnClickListener dateAdjustClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String f = "Dialog_SelectGotoPlaceZZZ".concat("btnDateAdjust_OnClickListener.onClick: ");
            Long etaMillis = ((Long)(etaText.getTag()));
            Long millisToAdjust = ((Long)(view.getTag()));
            // Example: with an ETA 3 minutes ahead, a minus-5-minute step would land in the past,
            // so the step is undone and the ETA stays. With no ETA, or on the clear button, the
            // result is null, so a plus step does not create an ETA.
            if (etaMillis != null && millisToAdjust != null)
            {
                etaMillis = etaMillis + millisToAdjust;
                if (etaMillis < clock.now())
                    etaMillis -= millisToAdjust;
            }
            else
            {
                etaMillis = null;
            }
            renderEta(etaMillis);
            updateSmsViews();
            // Clearing also closes the adjust panel.
            if ( millisToAdjust == null )
                dateAdjustLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Queries this group's places and posts work to rootLayout's queue: the list building, or the
     * list clearing when there are no places.
     */
    private void PopulateMyGroupPlaces_FromLocal()
    {
        Cursor cursor;
        final String step = String.format("%s.PopulateMyGroupPlaces_FromLocal: ", "Dialog_SelectGotoPlaceZZZ");
        try
        {
            // Does nothing until rootLayout is found, and showDialog calls it only after that.
            if (rootLayout != null)
            {
                PlaceTable table;
                int tempCount = 0;
                // Only enabled places of this group are listed, ordered by label. The query text
                // is built with app.sqlLocale.
                cursor = ((Lev_ThisApplication)context.getApplicationContext()).database.placeTable.query(String.format(app.sqlLocale, "RegGroupID=%d AND NOT PlaceDisabled", gotoState.groupId), "PlaceLabel ASC", null);
                table = ((Lev_ThisApplication)context.getApplicationContext()).database.placeTable;
                if (table != null)
                {
                    cursor.moveToFirst();
                    tempCount += cursor.getCount();
                    // No rows: the clearing runnable is posted and the cursor is closed here.
                    if (tempCount <= 0)
                    {
                        rootLayout.post(new ClearViewsRunnable2(this));
                        cursor.close();
                    }
                    else
                    {
                        // Rows found: the open cursor goes to PlaceListTask together with the
                        // count, and it is not closed here.
                        if ( cursor.moveToFirst() )
                            rootLayout.post(new PlaceListTask(this, tempCount, cursor, table, step));
                    }
                }
            }
        }
        catch (Exception ex)
        {
            app.logError(step, ex, null);
        }
    }   //PopulateMyGroupPlaces_FromLocal()


    /**
     * Handed to the permissions dialog; requests READ_CONTACTS only when an activity is current.
     */
    public final Runnable contactsPermissionTask = new Runnable()
    {
        @Override
        public void run()
        {
            if ( app.currentActivity != null )
                ActivityCompat.requestPermissions(app.currentActivity, new String[] {Manifest.permission.READ_CONTACTS}, LevActivity_Main.REQUEST_CONTACTS);
        }
    };

    /**
     * Same as above for SEND_SMS.
     */
    public final Runnable smsPermissionTask = new Runnable()
    {
        @Override
        public void run()
        {
            if ( app.currentActivity != null )
                ActivityCompat.requestPermissions(app.currentActivity, new String[] {Manifest.permission.SEND_SMS}, LevActivity_Main.REQUEST_SMS);
        }
    };

    /**
     * Callback of the contact search; it applies the picked name and number only when both are
     * set.
     */
    public final Runnable applyContactTask = new Runnable()
    {
        @Override
        public void run()
        {
            final String step = String.format("%s.Runnable_ApplySelectedContact.run: ", "Dialog_SelectGotoPlaceZZZ");
            try
            {
                if (app.contactSearch.selectedName != null && app.contactSearch.selectedPhone != null)
                {
                    // Posted to rootLayout so the fields and views change on the UI thread.
                    rootLayout.post( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            contactName = app.contactSearch.selectedName;
                            phoneNumber = app.contactSearch.selectedPhone;
                            updateSmsViews();
                        }
                    });
                }
            }
            catch (Exception ex)
            {
                app.logError(step, ex, null);
            }
        }
    };

    // saves the SMS contact of the selected place
    public class UpdatePlaceSmsTask extends AsyncTask
    {
        /**
         * Place captured on the UI thread before the background step. When it is null and the
         * connection succeeds, doInBackground saves nothing and the result reads OK.
         */
        public PlaceTable.PlaceEntry target = null;
        public String progressText = "Saving...";
        /**
         * Stored as errorText's hint and read back as the prefix of the result line.
         */
        public String saveHint = "Save ";

        @Override
        public void onPreExecute() {
            final String step = "Dialog_SelectGotoPlaceZZZ".concat(".DB_TMM_Update_PlaceSMS_Task.onPreExecute: ");
            try
            {
                String displayStr;
                // Hides the input sections and shows the progress text while saving.
                placeListLayout.setVisibility(View.GONE);
                selectLayout.setVisibility(View.GONE);
                etaLayout.setVisibility(View.GONE);
                smsConfigLayout.setVisibility(View.GONE);
                displayStr = this.progressText;
                progressBar.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.VISIBLE);
                promptText.setText(displayStr);
                errorText.setHint(this.saveHint);
                if (selectedPlaceRadio != null)
                    target = ((PlaceTable.PlaceEntry) selectedPlaceRadio.getTag());
            }
            catch (Exception ex)
            {
                app.logError(step, ex, null);
            }
        }

        @Override
        public Object doInBackground(Object[] args)
        {
            Object retval = null;
            final String step = "Dialog_SelectGotoPlaceZZZ".concat(".DB_TMM_Update_PlaceSMS_Task.doInBackground: ");
            try
            {
                if(placeSaving)
                    retval = "Save already in progress.";
                else
                {
                    placeSaving = true;
                    // The server update runs first, and the local place table is updated only when
                    // the server took it. A null result leaves the local row unchanged and reports
                    // a database problem; a refusal reports the server's message.
                    if(dataHelper.connect(step))
                    {
                        PlaceTable placeTable = app.database.placeTable;
                        if (placeTable != null)
                        {
                            if (target != null)
                            {
                                // The old contact is kept so target can be restored if the server
                                // call fails.
                                String oldName = target.contactName, oldPhone = target.contactPhone;
                                target.contactName = contactName;
                                target.contactPhone = phoneNumber;
                                // The dialog's place contact fields take the new values before the
                                // call and keep them whatever the result; only target is rolled
                                // back.
                                savedPhoneNumber = target.contactName;
                                placePhoneNumber = target.contactPhone;
                                ChartDataLoader.SaveResult r = null;
                                try { r = dataHelper.updatePlace(target.id, target.label, target); }
                                finally
                                {
                                    // Runs even when updatePlace throws, so target never keeps a
                                    // contact the server did not accept.
                                    if (r == null || r.code <= 0) { target.contactName = oldName; target.contactPhone = oldPhone; }
                                }
                                if(r != null && r.code > 0)
                                {
                                    placeTable.update(target);
                                }
                                else
                                {
                                    retval = (r == null) ? "Problem with database connection." : r.message;
                                }
                            }
                        }
                    }
                    else
                    {
                        retval = "No network connection.";
                    }
                }
            }
            catch (Exception ex)
            {
                retval = "Problem with network connection.";
                app.logError(step, ex, null);
            }
            finally
            {
                // Always disconnects and clears the busy flag, including after an early message.
                dataHelper.disconnect(step);
                placeSaving = false;
            }
            return retval;
        }

        @Override
        public void onPostExecute(Object result)
        {
            // A null result means success. Example: null shows "Save OK", while "No network
            // connection." shows "Save : No network connection."
            String resultStr = (String)result;
            final String step = "Dialog_SelectGotoPlaceZZZ".concat(".DB_TMM_Update_PlaceSMS_Task.onPostExecute: ");
            try
            {
                String tempStr;
                progressBar.setVisibility(View.GONE);
                promptText.setVisibility(View.GONE);
                // Hides the buttons and the input sections, leaving only the result line.
                dialog.positiveButton.setVisibility(View.GONE);
                dialog.negativeButton.setVisibility(View.GONE);
                placeListLayout.setVisibility(View.GONE);
                selectLayout.setVisibility(View.GONE);
                etaLayout.setVisibility(View.GONE);
                smsConfigLayout.setVisibility(View.GONE);
                try
                {
                    errorText.setVisibility(View.VISIBLE);
                    tempStr = errorText.getHint() != null ? ((Object)errorText.getHint()).toString() : "";
                    errorText.setText(resultStr == null ? tempStr.concat("OK") : tempStr.concat(": ").concat(resultStr));
                }
                catch (Exception ex)
                {
                    promptText.setVisibility(View.VISIBLE);
                    promptText.setText("Problem with results.");
                    app.logError(step, ex, null);
                }
            }
            catch (Exception ex)
            {
                promptText.setVisibility(View.VISIBLE);
                promptText.setText( "Problem with results." );
                app.logError(step, ex, null);
            }
        }
    }

    // saves the goto place selection
    public class UpdateGotoPlaceTask extends AsyncTask
    {
        /**
         * Server answer that onPostExecute reads as this.result, because its parameter has the
         * same name. It is non-null whenever doInBackground returns null.
         */
        public ChartDataLoader.SaveResult result;
        public String progressText = "Saving...";
        public String saveHint = "Save ";

        @Override
        public void onPreExecute() {
            final String step = "Dialog_SelectGotoPlaceZZZ".concat(".DB_TMM_Update_GotoPlace_Task.onPreExecute: ");
            try
            {
                String displayStr;
                placeListLayout.setVisibility(View.GONE);
                selectLayout.setVisibility(View.GONE);
                etaLayout.setVisibility(View.GONE);
                smsConfigLayout.setVisibility(View.GONE);
                displayStr = this.progressText;
                progressBar.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.VISIBLE);
                promptText.setText(displayStr);
                errorText.setHint(this.saveHint);
            }
            catch (Exception ex)
            {
                app.logError(step, ex, null);
            }
        }

        @Override
        public Object doInBackground(Object[] args)
        {
            Object retval = null;
            final String step = "Dialog_SelectGotoPlaceZZZ".concat(".DB_TMM_Update_GotoPlace_Task.doInBackground: ");
            try
            {
                if(gotoSaving)
                    retval = "Save already in progress.";
                else
                {
                    gotoSaving = true;
                    if(dataHelper.connect(step))
                    {
                        // Builds saveDetails one line at a time: the time now, gotoType, the goto
                        // text, the free text, then the ETA formatted and in milliseconds, or
                        // "null" twice when there is no ETA; each line ends with a newline.
                        long now = clock.now();
                        StringBuilder str = new StringBuilder();
                        str.append(clock.formatDate(now, "yyyy-MM-dd HH:mm:ss z"));
                        str.append("\n");
                        str.append(gotoType);
                        str.append("\n");
                        str.append(savedContactName);
                        str.append("\n");
                        str.append(freeText);
                        str.append("\n");
                        if ( etaMillis == null )
                        {
                            str.append( "null" );
                            str.append("\n");
                            str.append( "null" );
                        }
                        else
                        {
                            str.append(clock.formatDate(etaMillis, "yyyy-MM-dd HH:mm:ss z"));
                            str.append("\n");
                            str.append(etaMillis);
                        }
                        str.append("\n");
                        saveDetails = str.toString();
                        // Sends the page state and the details; a null answer counts as a database
                        // problem.
                        result = dataHelper.updateGotoPlace(gotoState, saveDetails);
                        if ( result == null )
                        {
                            retval = "Problem with database connection.";
                        }
                    }
                    else
                    {
                        retval = "No network connection.";
                    }
                }
            }
            catch (Exception ex)
            {
                retval = "Problem with network connection.";
                app.logError(step, ex, null);
            }
            finally
            {
                dataHelper.disconnect(step);
                gotoSaving = false;
            }
            return retval;
        }

        @Override
        public void onPostExecute(Object result)
        {
            String resultStr = (String)result;
            final String step = "Dialog_SelectGotoPlaceZZZ".concat(".DB_TMM_Update_GotoPlace_Task.onPostExecute: ");
            try
            {
                String tempStr;
                progressBar.setVisibility(View.GONE);
                promptText.setVisibility(View.GONE);
                dialog.positiveButton.setVisibility(View.GONE);
                dialog.negativeButton.setVisibility(View.GONE);
                placeListLayout.setVisibility(View.GONE);
                selectLayout.setVisibility(View.GONE);
                etaLayout.setVisibility(View.GONE);
                smsConfigLayout.setVisibility(View.GONE);
                // A local message takes precedence. Otherwise a server code of 0 or less shows the
                // server's message, and a positive code shows "Save OK".
                if ( resultStr != null )
                {
                    errorText.setVisibility(View.VISIBLE);
                    tempStr = errorText.getHint() != null ? ((Object)errorText.getHint()).toString() : "";
                    errorText.setText(tempStr.concat(": ").concat(resultStr));
                }
                else
                {
                    if ( this.result.code <= 0 )
                    {
                        errorText.setVisibility(View.VISIBLE);
                        tempStr = errorText.getHint() != null ? errorText.getHint().toString() : "";
                        errorText.setText(tempStr.concat(": ").concat(this.result.message));
                    }
                    else
                    {
                        errorText.setVisibility(View.VISIBLE);
                        tempStr = errorText.getHint() != null ? errorText.getHint().toString() : "";
                        errorText.setText( tempStr.concat("OK") );
                    }
                }
            }
            catch (Exception ex)
            {
                promptText.setVisibility(View.VISIBLE);
                promptText.setText( "Problem with results." );
                app.logError(step, ex, null);
            }
        }
    }

}   //SelectGotoPlace
