/*
 * Edits one group's journey in a dialog. showDialog reads the group row and its journey (goto) row
 * from the local database, inserting a default journey row when the group has none. It copies that
 * row into working fields, builds the dialog and wires its views to listeners. gotoType holds the
 * journey kind: 0 for none, 1 for free text, or a place id taken from the chosen place radio;
 * after a change, renderJourneyFields, renderEta and renderSmsFields redraw the form from the
 * working fields. formatSms fills SMS templates by replacing $ placeholders, and SaveRunnable lets
 * one save run at a time through beginSave, sends a newline-separated summary through
 * ChartDataLoader and posts the outcome back onto the dialog's views.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torrenia.mobility.grouptracker.R;

import core.AppPreferences;
import core.Lev_ConfigSettings;
import app.ui.VisibilityToggleListener;
import app.ui.AlertDialogWrapper;
import app.ui.ButtonTags;
import app.ui.CallbackClickListener;
import app.ui.ClearViewsRunnable;
import app.ui.LocaleHelper;
import app.ui.TagStateClickListener;
import app.ui.TagSelectClickListener;
import app.ui.TagSelectListener;
import app.ui.TagSelectAltListener;
import app.ui.TimerVisibilityListener;
import app.ui.EditTextUtil;
import ui.EnableEtaClickListener;
import app.ui.ToggleFlagClickListener;
import app.ui.FlagToggleListener;
import ui.FromPlaceClickListener;
import app.ui.RadioSelectListener;
import app.ui.JourneyDialogClickListener;
import app.ui.FlagToggleListener2;
import app.ui.PrimaryIntervalListener;
import app.ui.SecondaryIntervalListener;
import ui.LateArriveOption3Listener;
import app.ui.SelectTagClickListener;
import app.ui.ToggleClickListener;
import app.ui.PageDialogHelper;
import app.ui.RadioOptionClickListener;
import ui.SearchPhoneClickListener;
import ui.StartSmsClickListener;
import util.StringUtil;

/**
 * Holds the dialog's views and the working copy of one group's journey; the listeners built here
 * receive this object and act through its public fields.
 */
public class JourneyDialog {

    /**
     * The application object, taken from the locale context; it supplies the database, the
     * connection settings, the main activity, the locales and logging.
     */
    public final Lev_ThisApplication app;
    public final AppPreferences timeHelper;
    /**
     * Page state for the group being edited: showDialog refreshes its regGroup and gotoInfo rows,
     * and it also supplies groupName, member and, after a save, resultCode and resultMessage.
     */
    public final LevActivity_Main.PageState journeyHolder;
    /**
     * Wrapper around the built dialog: its contentView holds the layout, and buttonPositive and
     * buttonNegative serve as Save and Clear; host refers to the same wrapper.
     */
    public AlertDialogWrapper alertDialog;
    /**
     * Outcome of the last save, copied from journeyHolder.resultCode: zero or less shows the
     * server message as the error, above zero shows "Save OK".
     */
    public int resultCode;
    /**
     * Message of the last save; while it is empty, renderJourneyFields leaves the error text as it
     * is.
     */
    public String saveStatus = "";
    public TextView journeyText;
    public ProgressBar progressBar;
    public TextView promptText;
    public TextView errorText;
    public View journeySection;
    /**
     * Hidden second free-text box, kept in step with freeText by renderJourneyFields and given the
     * same focus listener.
     */
    public EditText freeTextNextPlaceZZEdit;
    public EditText freeTextNextPlaceEdit;
    public String saveButtonLabel = null;
    public String clearButtonLabel = null;
    public String closeButtonLabel = null;
    public LinearLayout journeySelectLayout;
    public LinearLayout journeyListLayout;
    public LinearLayout enterEtaLayout;
    /**
     * Id passed to PageDialogHelper.applyPage; it stays null when no main activity exists at
     * construction.
     */
    public Long userId;
    /**
     * The type radio that renderJourneyFields checks again after unchecking the list; set from the
     * stored type in showDialog or through applyTypeChoice.
     */
    public RadioButton selectedGotoRadio = null;
    /**
     * The chosen place radio, whose tag is a PlaceEntry; while it is set, renderJourneyFields
     * copies that place into gotoType and the place fields.
     */
    public RadioButton selectedPlaceRadio = null;
    /**
     * Journey kind: 0 none, 1 free text; a value above 1 is the placeId of the chosen place, as
     * renderJourneyFields sets it.
     */
    public Long gotoType = 0L;
    public RadioButton noneRadio;
    public RadioButton freeTextRadio;
    public RadioButton gotoPlaceRadio;
    public TextView adjustEtaText;
    public TextView etaText;
    public Button btnPlusHour;
    public LinearLayout datetimeAdjustLayout;
    public Button btnMinusDate;
    public Button btnPlusDate;
    public Button btnMinusMonth;
    public Button btnPlusMonth;
    public Button btnMinusYear;
    public Button btnPlusYear;
    public Button btnClearDatetime;
    /**
     * Expected arrival in milliseconds on the same clock as timeHelper.now(), or null for no ETA;
     * renderEta keeps it equal to the tag on etaText.
     */
    public Long etaTime;
    public CheckBox enableEtaCheck;
    public CheckBox enableSmsCheck;
    public LinearLayout configSmsLayout;
    public RadioButton placeRadio;
    public LinearLayout enabledSmsLayout;
    public Button btnMinusMinute;
    public Button btnPlusMinute;
    public Button btnMinusHour;
    /**
     * Whether the late-arrival alert is on; loaded from the row's numeric flag and copied to
     * etaEnabled by applyChanges.
     */
    public boolean lateArriveAlertEnabled = true;
    public String smsText;
    public String gotoPlaceName;
    public String gotoPlaceAddress;
    public String freeText;
    public String gotoPlaceRef;
    public String gotoPlaceKey;
    /**
     * Template for lateArriveAlertText; showDialog sets it and renderEta expands it through
     * formatSms.
     */
    public String gotoSmsFormat = "";
    public TextView smsNameText;
    public EditText smsPhoneEdit;
    public LinearLayout searchLayout;
    public TextView toPlaceText;
    public TextView fromPlaceText;
    public CheckBox sendStartSmsCheck;
    public EditText startSmsEdit;
    public CheckBox sendLateArriveAlertCheck;
    public EditText lateArriveAlertEdit;
    public LinearLayout lateArriveAlertLayout;
    public LinearLayout lateArriveDetailLayout;
    public String lateArriveAlertText = "";
    public RadioButton lateArrive1Radio;
    public RadioButton lateArrive2Radio;
    public RadioButton lateArrive3Radio;
    public RadioButton lateArrive4Radio;
    /**
     * Minutes after the ETA at which the late alert is due; renderEta checks the radio whose tag
     * equals it, out of 30, 60, 120 and 300.
     */
    public long lateArriveMinutes=60L;
    /**
     * Whether the SMS section is open; renderSmsFields mirrors it in enableSmsCheck and
     * enabledSmsLayout, and a failed validation turns it off.
     */
    public boolean sendSmsEnabled=false;
    public String smsRecipientName = "";
    public String smsRecipientPhone = "";
    public boolean sendStartSms=true;
    public String freeTextSmsFormat = "";
    public String gotoArrivalSmsFormat = "";
    public String startSmsText="";
    public boolean sendNearPlaceSms=true;
    public String nearPlaceSmsFormat="";
    public String nearPlaceSmsText="";
    public LinearLayout nearPlaceSmsLayout;
    public CheckBox sendNearPlaceSmsCheck;
    public LinearLayout nearPlaceSmsDetailLayout;
    public EditText nearPlaceSmsEdit;
    public RadioButton distance500Radio;
    public RadioButton distance1000Radio;
    public RadioButton distance2000Radio;
    public RadioButton distance5000Radio;
    /**
     * Near-place radius in metres; renderSmsFields checks the radio tagged with the same value,
     * and formatSms shows it as $D.
     */
    public long distanceThreshold=1000;
    public CheckBox sendEndSmsCheck;
    public EditText endSmsEdit;
    public boolean sendEndSms=false;
    public String endSmsFormat = "";
    public String arrivedSmsFormat = "";
    public String endSmsText="";
    /**
     * Connection used by SaveRunnable and UpdatePlaceSmsTask, each of which connects and then
     * disconnects in a finally block; it stays null if creating it throws in the constructor.
     */
    public ChartDataLoader connectionHelper = null;
    /**
     * Set in beginSave and cleared at the end of SaveRunnable, both under the dialog's lock, so a
     * save started while another runs returns at once.
     */
    public boolean saveInProgress = false;
    /**
     * Set while UpdatePlaceSmsTask works in the background; a task that finds it set returns
     * "Update already in progress.".
     */
    public boolean updateInProgress = false;
    /**
     * Set from LocaleHelper.appContext in the constructor and again in showDialog; the
     * constructor's context argument is not stored.
     */
    public Context context;
    public Resources resources;

//region - Journey names
    // JourneyDialogClickListener (Save, Clear, Close and the none radio) names the form's state as
    // the group's journey row does. applyChanges copies the form into these fields before a save
    // or clear; a type chosen through them is taken over by renderJourneyFields (applyTypeChoice).

    /** The rows a save writes: the group row, and its journey (goto) row. */
    public static class JourneyRows {
        public ActionStore.RunTask.GroupEntry group;
        public ActionStore.RunTask.GotoPlaceRecord journey;
    }

    /**
     * Filled by applyChanges with the holder's group row and journey row; the final reference
     * keeps the same holder object for the dialog's life.
     */
    public final JourneyRows groupInfo = new JourneyRows();
    /**
     * The same AppPreferences object as timeHelper.
     */
    public AppPreferences store;
    /**
     * The same wrapper as alertDialog, set when showDialog builds it.
     */
    public AlertDialogWrapper host;
    /**
     * The same radio as noneRadio.
     */
    public RadioButton noneTypeRadio;
    /**
     * A type radio chosen through the journey names; while it is non-null the choice is pending,
     * and applyTypeChoice takes it over on the next renderJourneyFields.
     */
    public RadioButton selectedTypeRadio = null;
    /**
     * Place radio that goes with selectedTypeRadio; applyTypeChoice copies it to
     * selectedPlaceRadio even when it is null, which drops the place choice.
     */
    public RadioButton selectedEntry = null;
    /**
     * The same layout as enterEtaLayout.
     */
    public LinearLayout typeOptionsLayout;
    /**
     * The same view as etaText, whose tag carries the ETA.
     */
    public TextView etaTimeView;
    /** This form has no custom type name, so the box is never shown or ticked. */
    public CheckBox customTypeCheck;
    /**
     * Journey type id: applyChanges copies it from gotoType, and applyTypeChoice reads it back
     * into gotoType.
     */
    public Long journeyTypeId = 0L;
    /**
     * "none" for type 0, the free text for type 1 and the place name otherwise, as applyChanges
     * derives it.
     */
    public String journeyTypeName = "none";
    public String customTypeName;
    public String startPoint;
    public String endPoint;
    public String notes;
    public boolean etaEnabled;
    /**
     * ETA plus lateArriveMinutes in milliseconds, or null without an ETA.
     */
    public Long lateArriveTime;
    public String lateArriveNote;
    public String contactName = "";
    public String contactPhone = "";
    public boolean notifyOnStart;
    public String startTemplateFirstType;
    public String startTemplateOtherType;
    public String startMessage = "";
    /**
     * True when the start SMS box no longer holds startSmsText.
     */
    public boolean startMessageEdited;
    /**
     * The end time, note and minutes are not on the form; applyChanges copies them unchanged from
     * the journey row.
     */
    public Long endTime;
    public String endNote;
    public Long endMinutes;
    public boolean notifyOnEnd;
    public String endTemplateFirstType;
    public String endTemplateOtherType;
    public String endMessage = "";

    /**
     * Runs validateInput, which also shows its messages and switches SMS off when it fails.
     */
    public final boolean validate() {
        return validateInput();
    }

    /**
     * The same expansion as formatSms, so a format it cannot expand yields an empty string.
     */
    public final String buildMessage(String smsFormat) {
        return formatSms(smsFormat);
    }

    /**
     * Reads the free text, then copies the form into the journey fields: type 1 (free text) takes
     * the first-type SMS templates, a place the other ones; the late alert is due lateArriveMinutes
     * after the ETA. What the form does not show (custom type name, start point, end time, note
     * and minutes) keeps the value of the group's row.
     */
    public final void applyChanges() {
        // Runs first, so freeText holds the box's text and the goto fields hold the selected place
        // before they are copied.
        applyFieldChanges();
        ActionStore.RunTask.GotoPlaceRecord row = journeyHolder.gotoInfo;
        groupInfo.group = journeyHolder.regGroup;
        groupInfo.journey = row;
        // The box is created on demand without being added to the layout, so it stays unchecked
        // and out of view.
        if (customTypeCheck == null) {
            customTypeCheck = new CheckBox(context);
        }
        journeyTypeId = gotoType;
        // For gotoType 0 the name is "none", for 1 it is the free text, and for a place id such as
        // 7 it is gotoPlaceName.
        journeyTypeName = (gotoType == 0L) ? "none" : (gotoType == 1L) ? freeText : gotoPlaceName;
        customTypeName = row.customTypeName;
        startPoint = row.startPoint;
        // endPoint takes gotoPlaceName whatever the type, so a free-text journey carries whatever
        // place name the field last held.
        endPoint = gotoPlaceName;
        notes = freeText;
        etaEnabled = lateArriveAlertEnabled;
        // Example: an etaTime of 1,000,000 ms with lateArriveMinutes 60 gives 1,000,000 + 60 ×
        // 60,000 = 4,600,000 ms.
        lateArriveTime = (etaTime == null) ? null : etaTime + lateArriveMinutes * 60000L;
        lateArriveNote = lateArriveAlertText;
        // Null contact values become empty strings.
        contactName = (smsRecipientName == null) ? "" : smsRecipientName;
        contactPhone = (smsRecipientPhone == null) ? "" : smsRecipientPhone;
        notifyOnStart = sendStartSms;
        // The first-type start template is the free-text one and the other-type one is the
        // place-arrival template; the end templates below pair up the same way.
        startTemplateFirstType = freeTextSmsFormat;
        startTemplateOtherType = gotoArrivalSmsFormat;
        startMessage = (startSmsText == null) ? "" : startSmsText;
        // renderSmsFields fills startSmsEdit from startSmsText, so a difference means the box was
        // edited since the last render; startSmsEdit must already be bound by showDialog.
        startMessageEdited = !startMessage.equals(startSmsEdit.getText().toString());
        endTime = row.endTime;
        endNote = row.endNote;
        endMinutes = row.endMinutes;
        notifyOnEnd = sendEndSms;
        endTemplateFirstType = endSmsFormat;
        endTemplateOtherType = arrivedSmsFormat;
        endMessage = (endSmsText == null) ? "" : endSmsText;
    }

    /**
     * Takes over a type chosen through the journey names: the form's selected radios and goto
     * type follow selectedTypeRadio, selectedEntry and journeyTypeId, once.
     */
    public final void applyTypeChoice() {
        // With nothing pending, the form's own radio choice stands.
        if (selectedTypeRadio == null) return;
        selectedGotoRadio = selectedTypeRadio;
        selectedPlaceRadio = selectedEntry;
        gotoType = journeyTypeId;
        // Cleared so the choice is applied once and later renders follow the form.
        selectedTypeRadio = null;
    }
//endregion - Journey names


//region - Button Listeners

    public final View.OnClickListener etaAdjustClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String logTag = "Dialog_JourneyZZZ" + "btnDateAdjust_OnClickListener.txtEditETA.onClick: ";
            Long adjustInterval = null;
            Long thisEta = null;
            Long newEta = null;
            // The current ETA lives in etaText's tag and the pressed button's tag holds its offset
            // in milliseconds; when either is null, newEta stays null and the ETA ends up empty.
            thisEta = (Long) etaText.getTag();
            adjustInterval = (Long) view.getTag();
            if ((adjustInterval != null) && (thisEta != null)) {
                newEta = thisEta + adjustInterval;
                // an adjustment into the past is undone
                if (newEta < timeHelper.now()) {
                    // Example: an ETA of now + 30 min with the minus-hour button gives now − 30
                    // min, which is in the past, so the offset is taken back and the ETA stays at
                    // now + 30 min.
                    newEta = newEta - adjustInterval;
                }
            }
            renderEta(newEta);
            // The SMS texts are redrawn too, because their $E placeholder shows the ETA.
            renderSmsFields();
            if (adjustInterval == null) {
                // A null offset, as on the clear button, also closes the adjust panel.
                datetimeAdjustLayout.setVisibility(View.GONE);
            }
        }
    };

    public final View.OnFocusChangeListener freeTextFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            String logTag = String.format("%s.%s.onFocusChange: ", "Dialog_JourneyZZZ", context.getResources().getResourceEntryName(view.getId()));
            // On losing focus, the box's text goes into freeText and the form is redrawn; gaining
            // focus does nothing.
            if (!hasFocus) {
                applyFieldChanges();
            }
        }
    };

//endregion - Button Listeners

    public JourneyDialog(LevActivity_Main.PageState journeyHolder, Context context) {
        String logTag = "Dialog_JourneyZZZ" + ".NEW: ";

        // The dialog uses LocaleHelper.appContext instead of the context argument, so its
        // resources come from that context.
        this.context = LocaleHelper.appContext;
        this.resources = this.context.getResources();
        this.app = (Lev_ThisApplication) this.context.getApplicationContext();
        this.timeHelper = app.preferences;
        this.store = this.timeHelper;
        // Registers this dialog with the application; SaveRunnable reaches its result fields and
        // views through app.journeyDialog.
        this.app.journeyDialog = this;
        this.journeyHolder = journeyHolder;

        // Without a main activity, userId stays null and is passed that way to
        // PageDialogHelper.applyPage.
        if (app.mainActivity != null) {
            // The page is brought up to date before its member is read; a page without a member
            // falls back to the user id in the settings.
            app.mainActivity.updateCurrentPage();
            this.userId = (journeyHolder.member != null) ? journeyHolder.member.userId : Long.valueOf(app.settings.userId);
        }
        // Any exception while creating the connection or building the dialog is logged and not
        // thrown again, which can leave the dialog partly built.
        try {
            this.connectionHelper = new ChartDataLoader(app.connectionSettings, app);
            showDialog();
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
    }

        /**
         * Copies the free-text box into freeText and redraws the form through renderJourneyFields,
         * logging errors instead of throwing them; it runs on focus loss and at the start of
         * applyChanges.
         */
        public final void applyFieldChanges() {
            String logTag = String.format("%s.ApplyFieldChanges: ", "Dialog_JourneyZZZ");
            try {
                freeText = freeTextNextPlaceEdit.getText().toString();
                renderJourneyFields();
            } catch (Exception e) {
                app.logError(logTag, e, null);
            }
        }

        /**
         * Logs the close action at the action log level and dismisses the dialog; errors are
         * logged.
         */
        public void onCloseClick () {
            String logTag = String.format("%s.CloseClick: ", "Dialog_JourneyZZZ");
            try {
                app.logEvent(logTag, "action CloseClick", Lev_ConfigSettings.actionLogLevel, logTag.hashCode());
                alertDialog.dismiss();

            } catch (Exception e) {
                app.logError(logTag, e, null);
            }
        }

    // Replaces $X placeholders with journey values; "$$" gives a literal '$'
    public final String formatSms(String smsFormat) {
        // Stays empty if the expansion throws: a format ending in a single '$' makes charAt read
        // past the end, and a page without a member throws on $m or $M, so the whole message comes
        // back as "".
        String formattedMessage = "";
        String logTag = String.format("%s.FormatSMS: ", "Dialog_JourneyZZZ");
        try {
            int i;
            char c;
            StringBuilder sb = new StringBuilder();
            // Example: "$$5 at $p" with gotoPlaceName "Depot" becomes "$5 at Depot", while "$x"
            // stays "$x".
            for (i = 0; i < smsFormat.length(); i++) {
                c = smsFormat.charAt(i);
                if (c == '$') {
                    // Steps past the '$' so the next character is read as the placeholder code.
                    i++;
                    c = smsFormat.charAt(i);
                    if (c == '$') {
                        sb.append(c);
                    } else {
                        switch (c) {
                            case('G'):
                                sb.append(journeyHolder.groupName);
                                break;
                            case('m'):
                                sb.append(journeyHolder.member.profile.names.memberName);
                                break;
                            case('M'):
                                sb.append(journeyHolder.member.profile.names.vehicleName);
                                break;
                            case('F'):
                                sb.append(freeText);
                                break;
                            case('E'):
                                // $E is the ETA through formatTimeOrDefault, with "unknown time"
                                // as the fallback text.
                                sb.append(timeHelper.formatTimeOrDefault(etaTime, "unknown time"));
                                break;
                            case('p'):
                                sb.append(gotoPlaceName);
                                break;
                            case('P'):
                                sb.append(gotoPlaceAddress);
                                break;
                            case('D'): // replace $D with DISTANCE
                                // For $D, a threshold of 1000 or more uses whole kilometres by
                                // integer division, so 2000 gives "2km" and 1500 gives "1km";
                                // below 1000 it uses one decimal, so 500 gives "0.5km" with the
                                // app locale's decimal mark.
                                long displayAsMetres = distanceThreshold < 1000 ? 1 : 0;
                                String distanceStr = (displayAsMetres == 0) ?
                                    String.format(app.locale,"%dkm", distanceThreshold/1000) :
                                    String.format(app.locale,"%.1fkm", distanceThreshold/1000.0F);
                                sb.append(distanceStr);
                                break;
                            case('A'):
                                // $A is the current time, with an empty fallback.
                                sb.append(timeHelper.formatTimeOrDefault(timeHelper.now(), ""));
                                break;
                            case('g'):
                                // $g gives the group name, as $G does.
                                sb.append(journeyHolder.groupName);
                                break;
                            default:
                                // unknown placeholder is kept as written
                                sb.append('$');
                                sb.append(c);
                        }
                    }
                } else {
                    sb.append(c);
                }
            }
            formattedMessage = sb.toString();
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
        return formattedMessage;
    }

    /**
     * Loads the rows, builds and shows the dialog, finds and wires its views, then selects the
     * stored journey type; the order matters because renderEta and renderSmsFields read views that
     * must already be bound.
     */
    public final void showDialog() {
        String logTag = "Dialog_JourneyZZZ" + ".showDialog: ";

        View contentView;
        String dialogTitle = null;

        this.context = LocaleHelper.appContext;
        this.resources = this.context.getResources();
        // The button labels come from the string resources of the refreshed context.
        this.saveButtonLabel = resources.getString(R.string.btn_save);
        this.clearButtonLabel = resources.getString(R.string.btn_clear);
        this.closeButtonLabel = resources.getString(R.string.btn_close);
        ActionStore actionStore = this.app.database;
        // Without the group table or the journey table it returns before building anything, so no
        // dialog is shown.
        if (actionStore.groupTable == null) return;
        if (actionStore.gotoPlaceTable == null) return;

        //region - getRegGroupData

        Cursor checkCursor;
        String whereString;

        ActionStore.RunTask regLevelItems = actionStore.groupTable;

        ActionStore.GotoPlaceTable gotoPlaceTable = actionStore.gotoPlaceTable;

        // The same RegGroupID filter, formatted with sqlLocale, serves both the group query and
        // the journey query below.
        whereString = String.format(app.sqlLocale,"RegGroupID = %d", this.journeyHolder.regGroup.regGroupId);
        checkCursor = regLevelItems.query(whereString, "RegGroupID ASC", "1");
        checkCursor.moveToFirst();
        // A row that is found replaces the holder's regGroup; without one the holder keeps the
        // group it came with.
        if (checkCursor.getCount() > 0) {
            this.journeyHolder.regGroup = regLevelItems.readEntry(checkCursor);
        }
        checkCursor.close();

        checkCursor = gotoPlaceTable.query(whereString, "RegGroupID ASC", "1");
        checkCursor.moveToFirst();
        if (checkCursor.getCount() <= 0) {
            checkCursor.close();
            // no journey row for this group yet: create one and read it back
            app.database.gotoPlaceTable.insertDefault(this.journeyHolder.regGroup.regGroupId, this.journeyHolder.regGroup.regGroupKey);
            checkCursor = gotoPlaceTable.query(whereString, "RegGroupID ASC", "1");
            checkCursor.moveToFirst();
            // If the read-back is also empty, journeyHolder.gotoInfo keeps its earlier value.
            if (checkCursor.getCount() > 0) {
                journeyHolder.gotoInfo = gotoPlaceTable.readEntry(checkCursor);
            }
        } else {
            journeyHolder.gotoInfo = gotoPlaceTable.readEntry(checkCursor);
        }
        checkCursor.close();

        // Edits in this dialog change these working fields, not journeyHolder.gotoInfo.
        gotoType = journeyHolder.gotoInfo.gotoType;
        gotoPlaceName = journeyHolder.gotoInfo.placeName;
        gotoPlaceAddress = journeyHolder.gotoInfo.placeAddress;
        gotoPlaceRef = journeyHolder.gotoInfo.placeRef;
        gotoPlaceKey = journeyHolder.gotoInfo.placeKey;
        freeText = journeyHolder.gotoInfo.freeText;
        etaTime = journeyHolder.gotoInfo.eta;

        // Stored flags are numbers: 0 means false and any other value true.
        lateArriveAlertEnabled = journeyHolder.gotoInfo.lateAlertEnabled == 0 ? false : true;
        // The SMS templates are fixed here and not read from the row; the row supplies only the
        // texts and the on/off switches.
        gotoSmsFormat = "$G : $m : late arriving $P";
        lateArriveAlertText = journeyHolder.gotoInfo.lateAlertText;
        lateArriveMinutes = journeyHolder.gotoInfo.lateAlertMinutes;

        sendSmsEnabled = journeyHolder.gotoInfo.smsEnabled == 0 ? false : true;
        smsRecipientName = journeyHolder.gotoInfo.smsName;
        smsRecipientPhone = journeyHolder.gotoInfo.smsPhone;
        sendStartSms = journeyHolder.gotoInfo.startSmsEnabled == 0 ? false : true;
        freeTextSmsFormat = "$G : $m : $F until $E";
        gotoArrivalSmsFormat = "$G : $m : will arrive $P at $E";
        startSmsText = journeyHolder.gotoInfo.startSmsText;
        sendNearPlaceSms = journeyHolder.gotoInfo.nearPlaceSmsEnabled == 0 ? false : true;
        nearPlaceSmsFormat = "$G : vehicle $M : Less than $D from $P";
        nearPlaceSmsText = journeyHolder.gotoInfo.nearPlaceSmsText;
        // Radius in metres from the row; renderSmsFields checks a distance radio only when the
        // value equals 500, 1000, 2000 or 5000.
        distanceThreshold = journeyHolder.gotoInfo.nearPlaceDistance;

        sendEndSms = journeyHolder.gotoInfo.endSmsEnabled == 0 ? false : true;
        endSmsFormat = "$G : $m : $F finished at $A";
        arrivedSmsFormat = "$G : $m : arrived $P at $A";
        endSmsText = journeyHolder.gotoInfo.endSmsText;

//endregion - getRegGroupData

        dialogTitle = resources.getString(R.string.group_menu_journey);

        // The dialog is built on the main activity with the numpad layout; its contentView is
        // where the views below are found.
        alertDialog = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_join_group_numpad);
        host = alertDialog;
        contentView = alertDialog.contentView;
        AlertDialog.Builder builder = alertDialog.builder;
        builder.setTitle(dialogTitle);
        builder.setView(contentView);
        // Save and Clear are added with no handler; after show() they get
        // JourneyDialogClickListener through the wrapper's button fields.
        builder.setPositiveButton(saveButtonLabel, null);
        builder.setNegativeButton(clearButtonLabel, null);
        // Close gets its handler from the builder, through CallbackClickListener.
        builder.setNeutralButton(closeButtonLabel, new CallbackClickListener(this));
        alertDialog.dialog = builder.create();
        alertDialog.show();
        journeySection = contentView.findViewById(R.id.llJourney);
        // Applies the page settings for userId, which is null when no main activity existed at
        // construction.
        PageDialogHelper.applyPage(userId, alertDialog);

        // Codes passed to JourneyDialogClickListener are 0 for Save, 1 for Clear, 2 for the title
        // row and 3 for the none radio.
        alertDialog.buttonPositive.setOnClickListener(new JourneyDialogClickListener(this, 0));

        alertDialog.buttonNegative.setOnClickListener(new JourneyDialogClickListener(this, 1));

    journeyText = (TextView) contentView.findViewById(R.id.txtJourney);

    // The error, prompt and progress views start hidden; validation, saving and the update task
    // show them.
    errorText = (TextView) contentView.findViewById(R.id.txtError);
    errorText.setVisibility(View.GONE);
    promptText = (TextView) contentView.findViewById(R.id.txtPrompt);
    promptText.setVisibility(View.GONE);
    progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
    progressBar.setVisibility(View.GONE);

//region - set top level status here
    TextView titleText = (TextView) contentView.findViewById(R.id.tvTitleText);
    titleText.setText(dialogTitle);

    LinearLayout titleRow = (LinearLayout) contentView.findViewById(R.id.llTitleRow);
            titleRow.setOnClickListener(new JourneyDialogClickListener(this, 2));

    freeTextNextPlaceZZEdit = (EditText) contentView.findViewById(R.id.editFreeTextNextPlaceZZ);
    freeTextNextPlaceZZEdit.setVisibility(View.GONE);
    // Both free-text boxes start from the stored row's text, which equals freeText at this point.
    freeTextNextPlaceZZEdit.setText(journeyHolder.gotoInfo.freeText);
    freeTextNextPlaceZZEdit.setOnFocusChangeListener(freeTextFocusListener);

    freeTextNextPlaceEdit = (EditText) contentView.findViewById(R.id.editFreeTextNextPlace);
    freeTextNextPlaceEdit.setText(journeyHolder.gotoInfo.freeText);
    freeTextNextPlaceEdit.setOnFocusChangeListener(freeTextFocusListener);
    journeySelectLayout = (LinearLayout) contentView.findViewById(R.id.llJourneySelect);
    // Of these sections the type choice starts visible, and the list, SMS, ETA and adjust sections
    // start hidden until listeners and the render methods open them.
    journeySelectLayout.setVisibility(View.VISIBLE);
    journeyListLayout = (LinearLayout) contentView.findViewById(R.id.llJourneyList);
    journeyListLayout.setVisibility(View.GONE);
    configSmsLayout = (LinearLayout) contentView.findViewById(R.id.llConfigSMS);
    configSmsLayout.setVisibility(View.GONE);
    enterEtaLayout = (LinearLayout) contentView.findViewById(R.id.llEnterETA);
    typeOptionsLayout = enterEtaLayout;
    enterEtaLayout.setVisibility(View.GONE);
    datetimeAdjustLayout = (LinearLayout) contentView.findViewById(R.id.llDatetimeAdjust);
    datetimeAdjustLayout.setVisibility(View.GONE);
//endregion

    noneRadio = (RadioButton) contentView.findViewById(R.id.rbNone);
    noneTypeRadio = noneRadio;
    noneRadio.setOnClickListener(new JourneyDialogClickListener(this, 3));

    freeTextRadio = (RadioButton) contentView.findViewById(R.id.rbFreeText);
    freeTextRadio.setOnClickListener(new RadioOptionClickListener(this));

    gotoPlaceRadio = (RadioButton) contentView.findViewById(R.id.rbGotoPlace);
    gotoPlaceRadio.setOnClickListener(new RadioSelectListener(this));

    placeRadio = (RadioButton) contentView.findViewById(R.id.rbPlace);

    String placesLogTag = String.format("%s.PopulateMyGroupPlaces_FromLocal: ", "Dialog_JourneyZZZ");
    int placeCount;
    try {
        if (journeySection != null) {
            // Enabled places of this group, sorted by label.
            Cursor placesCursor = this.app.database.placeTable.query(String.format(this.app.sqlLocale,"RegGroupID=%d AND NOT PlaceDisabled", this.journeyHolder.groupId.intValue()), "PlaceLabel ASC", null);
            ActionStore.PlaceTable placeTable = this.app.database.placeTable;
            if (placeTable != null) {
                placesCursor.moveToFirst();
                placeCount = placesCursor.getCount();
                // With no places the cursor is closed and ClearViewsRunnable is posted; otherwise
                // the open cursor and the count go to RadioButtonPopulator2, posted the same way,
                // so both run on the UI thread through journeySection's queue.
                if (placeCount <= 0) {
                    placesCursor.close();

                    this.journeySection.post(new ClearViewsRunnable(this));

                } else if (placesCursor.moveToFirst()) {
                    this.journeySection.post(new RadioButtonPopulator2(this, placeCount, placesCursor, placeTable, placesLogTag));
                }
            }
        }
    } catch (Exception e) {
        this.app.logError(placesLogTag, e, null);
    }

    enableEtaCheck = (CheckBox) contentView.findViewById(R.id.cbEnableETA);
    enableEtaCheck.setOnClickListener(new EnableEtaClickListener(this));
    adjustEtaText = (TextView) contentView.findViewById(R.id.txtAdjETA);
    adjustEtaText.setOnClickListener(new VisibilityToggleListener(this, logTag));
    TextView editEtaText = (TextView) contentView.findViewById(R.id.txtEditETA);
    editEtaText.setOnClickListener(new TimerVisibilityListener(this, logTag));
    etaText = (TextView) contentView.findViewById(R.id.txtETA);
    etaTimeView = etaText;

    lateArriveAlertLayout = (LinearLayout) contentView.findViewById(R.id.llLateArriveAlert);
    lateArriveAlertLayout.setVisibility(View.GONE);

    sendLateArriveAlertCheck = (CheckBox) contentView.findViewById(R.id.cbSendLateArriveAlert);
    sendLateArriveAlertCheck.setOnClickListener(new FlagToggleListener2(this));
    lateArriveDetailLayout = (LinearLayout) contentView.findViewById(R.id.llLateArriveAlertdetail);
    // The detail layout follows the check box as inflated; renderEta sets both from
    // lateArriveAlertEnabled a few steps later.
    lateArriveDetailLayout.setVisibility(sendLateArriveAlertCheck.isChecked() ? View.VISIBLE : View.GONE);

    lateArriveAlertEdit = (EditText) contentView.findViewById(R.id.editLateArriveAlert);
    lateArrive1Radio = (RadioButton) contentView.findViewById(R.id.rbLate1);
    lateArrive2Radio = (RadioButton) contentView.findViewById(R.id.rbLate2);
    lateArrive3Radio = (RadioButton) contentView.findViewById(R.id.rbLate3);
    lateArrive4Radio = (RadioButton) contentView.findViewById(R.id.rbLate4);
    // The tags are Integer minutes; renderEta casts them back with (int) to compare them with
    // lateArriveMinutes, and a value other than 30, 60, 120 or 300 checks none of the four.
    lateArrive1Radio.setTag(30);
    lateArrive2Radio.setTag(60);
    lateArrive3Radio.setTag(120);
    lateArrive4Radio.setTag(300);
    lateArrive1Radio.setOnClickListener(new PrimaryIntervalListener(this));
    lateArrive2Radio.setOnClickListener(new SecondaryIntervalListener(this));
    lateArrive3Radio.setOnClickListener(new LateArriveOption3Listener(this));
    lateArrive4Radio.setOnClickListener(new SelectTagClickListener(this));
    // Runs before the adjust buttons are bound because it needs only the ETA text, the ETA check
    // box and the late-alert views found above.
    renderEta(etaTime);
    btnMinusMinute = (Button) contentView.findViewById(R.id.btnMinusMinute);
    btnPlusMinute = (Button) contentView.findViewById(R.id.btnPlusMinute);
    btnMinusHour = (Button) contentView.findViewById(R.id.btnMinusHour);
    btnPlusHour = (Button) contentView.findViewById(R.id.btnPlusHour);
    btnMinusDate = (Button) contentView.findViewById(R.id.btnMinusDate);
    btnPlusDate = (Button) contentView.findViewById(R.id.btnPlusDate);
    btnMinusMonth = (Button) contentView.findViewById(R.id.btnMinusMonth);
    btnPlusMonth = (Button) contentView.findViewById(R.id.btnPlusMonth);
    btnMinusYear = (Button) contentView.findViewById(R.id.btnMinusYear);
    btnPlusYear = (Button) contentView.findViewById(R.id.btnPlusYear);
    btnClearDatetime = (Button) contentView.findViewById(R.id.btnClearDatetime);

    // month and year rows are hidden
    TableRow trMonth = (TableRow) contentView.findViewById(R.id.trMonth);
    trMonth.setVisibility(View.GONE);
    TableRow trYear = (TableRow) contentView.findViewById(R.id.trYear);
    trYear.setVisibility(View.GONE);
    // tag each button with its time offset in milliseconds
    ButtonTags.setTimeTag(timeHelper, -5 * 60 * 1000L, this.btnMinusMinute);
    ButtonTags.setTimeTag(timeHelper, 5 * 60 * 1000L, this.btnPlusMinute);
    ButtonTags.setTimeTag(timeHelper, -3600 * 1000L, this.btnMinusHour);
    ButtonTags.setTimeTag(timeHelper, 3600 * 1000L, this.btnPlusHour);
    ButtonTags.setTimeTag(timeHelper, -1 * 24 * 3600 * 1000L, this.btnMinusDate);
    ButtonTags.setTimeTag(timeHelper, 1 * 24 * 3600 * 1000L, this.btnPlusDate);
    // A month counts as 30 days, which is 2,592,000,000 ms, and a year as 365 days; with 1000L as
    // the last factor, the int product 365 × 24 × 3600 = 31,536,000 stays in int range before
    // widening to 31,536,000,000 ms.
    ButtonTags.setTimeTag(timeHelper, -30 * 24 * 3600 * 1000L, this.btnMinusMonth);
    ButtonTags.setTimeTag(timeHelper, 30 * 24 * 3600 * 1000L, this.btnPlusMonth);
    ButtonTags.setTimeTag(timeHelper, -365 * 24 * 3600 * 1000L, this.btnMinusYear);
    ButtonTags.setTimeTag(timeHelper, 365 * 24 * 3600 * 1000L, this.btnPlusYear);
    // The null tag makes this the clear button for etaAdjustClickListener.
    this.btnClearDatetime.setTag(null);

    btnMinusMinute.setOnClickListener(etaAdjustClickListener);
    btnPlusMinute.setOnClickListener(etaAdjustClickListener);
    btnMinusHour.setOnClickListener(etaAdjustClickListener);
    btnPlusHour.setOnClickListener(etaAdjustClickListener);
    btnMinusDate.setOnClickListener(etaAdjustClickListener);
    btnPlusDate.setOnClickListener(etaAdjustClickListener);
    btnMinusMonth.setOnClickListener(etaAdjustClickListener);
    btnPlusMonth.setOnClickListener(etaAdjustClickListener);
    btnMinusYear.setOnClickListener(etaAdjustClickListener);
    btnPlusYear.setOnClickListener(etaAdjustClickListener);
    btnClearDatetime.setOnClickListener(etaAdjustClickListener);

    enableSmsCheck = (CheckBox) contentView.findViewById(R.id.cbEnableSMS);
    // Starts unchecked; renderSmsFields at the end of this method sets it from sendSmsEnabled.
    enableSmsCheck.setChecked(false);
    enableSmsCheck.setOnClickListener(new ToggleFlagClickListener(this));

    enabledSmsLayout = (LinearLayout) contentView.findViewById(R.id.llEnabledSMS);
    smsNameText = (TextView) contentView.findViewById(R.id.txtNameForSMS);
    smsPhoneEdit = (EditText) contentView.findViewById(R.id.editPhoneNumberForSMS);

    TextView toggleSearchText = (TextView) contentView.findViewById(R.id.txtSearchPhone);
    toggleSearchText.setOnClickListener(new SearchPhoneClickListener(this));
    searchLayout = (LinearLayout) contentView.findViewById(R.id.llSearch);

    toPlaceText = (TextView) contentView.findViewById(R.id.txtToPlace);
    toPlaceText.setOnClickListener(new ToPlaceClickListener(this));
    fromPlaceText = (TextView) contentView.findViewById(R.id.txtFromPlace);
    fromPlaceText.setOnClickListener(new FromPlaceClickListener(this));

    TextView fromContactsText = (TextView) contentView.findViewById(R.id.txtFromContacts);
    fromContactsText.setOnClickListener(new OpenPanelListener(this, logTag));

    sendStartSmsCheck = (CheckBox) contentView.findViewById(R.id.cbSendStartSMS);
    sendStartSmsCheck.setOnClickListener(new StartSmsClickListener(this));
    startSmsEdit = (EditText) contentView.findViewById(R.id.editStartSMS);

    nearPlaceSmsLayout = (LinearLayout) contentView.findViewById(R.id.llNearPlaceSMS);

    sendNearPlaceSmsCheck = (CheckBox) contentView.findViewById(R.id.cbSendNearPlaceSMS);
    sendNearPlaceSmsCheck.setOnClickListener(new ToggleClickListener(this));
    nearPlaceSmsDetailLayout = (LinearLayout) contentView.findViewById(R.id.llNearPlaceSMSdetail);
    nearPlaceSmsDetailLayout.setVisibility(sendNearPlaceSmsCheck.isChecked() ? View.VISIBLE : View.GONE);

    nearPlaceSmsEdit = (EditText) contentView.findViewById(R.id.editNearPlaceSMS);
    distance500Radio = (RadioButton) contentView.findViewById(R.id.rb1);
    distance1000Radio = (RadioButton) contentView.findViewById(R.id.rb2);
    distance2000Radio = (RadioButton) contentView.findViewById(R.id.rb3);
    distance5000Radio = (RadioButton) contentView.findViewById(R.id.rb4);
    // The tags are Integer metres, which renderSmsFields compares with distanceThreshold through
    // an (int) cast.
    distance500Radio.setTag((Integer) (500));
    distance1000Radio.setTag((Integer) (1000));
    distance2000Radio.setTag((Integer) (2000));
    distance5000Radio.setTag((Integer) (5000));
    distance500Radio.setOnClickListener(new TagStateClickListener(this));
    distance1000Radio.setOnClickListener(new TagSelectClickListener(this));
    distance2000Radio.setOnClickListener(new TagSelectListener(this));
    distance5000Radio.setOnClickListener(new TagSelectAltListener(this));

    sendEndSmsCheck = (CheckBox) contentView.findViewById(R.id.cbSendEndSMS);
    sendEndSmsCheck.setOnClickListener(new FlagToggleListener(this));
    endSmsEdit = (EditText) contentView.findViewById(R.id.editEndSMS);

        alertDialog.show();

        // Selects the stored type: performClick runs the radio's listener as a tap would, and the
        // none type also switches SMS off.
        if (gotoType == 0) {
            this.sendSmsEnabled = false;
            this.selectedGotoRadio = this.noneRadio;
            this.selectedPlaceRadio = null;
            this.noneRadio.performClick();
        } else if (gotoType == 1) {
            this.selectedGotoRadio = this.freeTextRadio;
            this.selectedPlaceRadio = null;
            this.freeTextRadio.performClick();
        } else if (gotoType > 1) {
            // For a place, only the type radio is noted; no click is made and selectedPlaceRadio
            // keeps its value.
            this.selectedGotoRadio = this.gotoPlaceRadio;
        }

        // Draws the SMS section once more for the chosen type.
        renderSmsFields();
    }

    /**
     * Checks the two choices that need input: free text needs a non-empty box, and a place type
     * needs a selected place. On failure it shows the messages, hides the list and the adjust
     * panel and switches SMS off. Example: free text checked with an empty box gives "Please enter
     * goto text" and returns false.
     */
    public final boolean validateInput() {
        boolean validInput = true;
        String errorMessage = "";

        if ((this.freeTextRadio.isChecked()) && EditTextUtil.textLength(this.freeTextNextPlaceEdit) == 0) {
            errorMessage = "Please enter goto text" + "\n";
            validInput = false;
        }
        if ((this.gotoPlaceRadio.isChecked()) && this.selectedPlaceRadio == null) {
            // Appended, so both messages show when both checks fail.
            errorMessage = StringUtil.concat(errorMessage, "Please select a place" + "\n");
            validInput = false;
        }
        if (!validInput) {
            this.errorText.setText(errorMessage);
            this.errorText.setVisibility(View.VISIBLE);
            this.journeyListLayout.setVisibility(View.GONE);
            this.datetimeAdjustLayout.setVisibility(View.GONE);
            this.sendSmsEnabled = false;
            renderSmsFields();
        }
        return validInput;
    }

    /**
     * Sends the journey to the server. beginSave lets one run through at a time, the summary text
     * is built from the working fields, and the result is posted back onto the dialog's views;
     * afterSaveTask refers to the same runnable.
     */
    public final Runnable SaveRunnable = new Runnable() {
        public void run() {
            String logTag = String.format("%s.Runnable_DB_TMM_Update_GotoPlace.run: ", "Dialog_JourneyZZZ");
            // When a save is already running, this run returns without touching the connection.
            if (!JourneyDialog.this.beginSave()) {
                return;
            }
            try {
                if (JourneyDialog.this.saveInProgress) {
                    // Without a connection nothing is sent, and the finally block still
                    // disconnects.
                    if (JourneyDialog.this.connectionHelper.connect(logTag)) {

                        long outboundTimestamp = JourneyDialog.this.timeHelper.now();

                        // The summary lines are the send time, gotoType, the place name, the free
                        // text, then the ETA formatted and raw, or "null" twice without one; a
                        // null place name or free text also appears as "null", since StringBuilder
                        // appends a null String that way.
                        StringBuilder sb = new StringBuilder();
                        sb.append(JourneyDialog.this.timeHelper.formatTimestamp(outboundTimestamp, "yyyy-MM-dd HH:mm:ss z"));
                        sb.append("\n");
                        sb.append(gotoType);
                        sb.append("\n");
                        sb.append(gotoPlaceName);
                        sb.append("\n");
                        sb.append(freeText);
                        sb.append("\n");
                        if (etaTime == null) {
                            sb.append("null");
                            sb.append("\n");
                            sb.append("null");
                        } else {
                            sb.append(JourneyDialog.this.timeHelper.formatTimestamp(etaTime, "yyyy-MM-dd HH:mm:ss z"));
                            sb.append("\n");
                            sb.append(etaTime);
                        }
                        sb.append("\n");

                        smsText = sb.toString();

                        // The outcome is read from journeyHolder.resultCode and resultMessage
                        // after this call.
                        JourneyDialog.this.connectionHelper.saveJourney(JourneyDialog.this.journeyHolder, smsText);

                        JourneyDialog.this.app.journeyDialog.resultCode = journeyHolder.resultCode;
                        JourneyDialog.this.app.journeyDialog.saveStatus = journeyHolder.resultMessage;
                        // The view updates are posted to errorText so they run on the UI thread;
                        // whatever the outcome, Save, Clear and the form sections are hidden,
                        // leaving the message and Close.
                        JourneyDialog.this.app.journeyDialog.errorText.post(new Runnable() {
                            public void run() {
                                if (JourneyDialog.this.app.journeyDialog.resultCode <= 0) {
                                    JourneyDialog.this.app.journeyDialog.errorText.setVisibility(View.VISIBLE);
                                    JourneyDialog.this.app.journeyDialog.errorText.setText(JourneyDialog.this.app.journeyDialog.saveStatus);
                                } else {
                                    JourneyDialog.this.app.journeyDialog.errorText.setVisibility(View.VISIBLE);
                                    JourneyDialog.this.resultCode = JourneyDialog.this.app.journeyDialog.resultCode;
                                    JourneyDialog.this.saveStatus = "Save OK";
                                    JourneyDialog.this.app.journeyDialog.errorText.setText(JourneyDialog.this.app.journeyDialog.saveStatus);
                                }
                                JourneyDialog.this.app.journeyDialog.alertDialog.buttonPositive.setVisibility(View.GONE);
                                JourneyDialog.this.app.journeyDialog.alertDialog.buttonNegative.setVisibility(View.GONE);
                                JourneyDialog.this.app.journeyDialog.journeyListLayout.setVisibility(View.GONE);
                                JourneyDialog.this.app.journeyDialog.journeySelectLayout.setVisibility(View.GONE);
                                JourneyDialog.this.app.journeyDialog.enterEtaLayout.setVisibility(View.GONE);
                                JourneyDialog.this.app.journeyDialog.configSmsLayout.setVisibility(View.GONE);

                            }
                        });
                    }
                }
            } catch (Exception e) {
                JourneyDialog.this.app.logError(logTag, e, null);
            } finally {
                JourneyDialog.this.connectionHelper.disconnect(logTag);
            }
            // Cleared under the same lock as beginSave and after the finally block, so a save that
            // threw also lets the next one start.
            synchronized (JourneyDialog.this) {
                JourneyDialog.this.saveInProgress = false;
            }
        }
    };

    /**
     * Test-and-set under the dialog's lock: it returns true only to the caller that changes
     * saveInProgress from false to true.
     */
    private synchronized boolean beginSave() {
        if (saveInProgress) {
            return false;
        }
        saveInProgress = true;
        return true;
    }

    /** After a save or clear, the journey goes to the server. */
    public final Runnable afterSaveTask = SaveRunnable;

    /**
     * Applies a contact picked through app.contactSearch. When both name and phone are set, it
     * posts to journeySection so the recipient fields change and the SMS section redraws on the UI
     * thread; otherwise it does nothing.
     */
    public final Runnable applyContactRunnable = new Runnable() {
        public void run() {
            String logTag = String.format("%s.Runnable_ApplySelectedContact.run: ", "Dialog_JourneyZZZ");
            try {
                if ((JourneyDialog.this.app.contactSearch.selectedName != null) && (JourneyDialog.this.app.contactSearch.selectedPhone != null)) {
                    JourneyDialog.this.journeySection.post(new Runnable() {
                        public void run() {
                            JourneyDialog.this.smsRecipientName = JourneyDialog.this.app.contactSearch.selectedName;
                            JourneyDialog.this.smsRecipientPhone = JourneyDialog.this.app.contactSearch.selectedPhone;
                            JourneyDialog.this.renderSmsFields();
                        }
                    });
                }
            } catch (Exception e) {
                JourneyDialog.this.app.logError(logTag, e, null);
            }
        }
    };

    /**
     * Draws the ETA as two lines and syncs the late-alert controls. A future ETA shows its date,
     * then "+ " and the time until it; a past or present one shows "DUE " with the date, then
     * "LATE " and the time since. The parameter shadows the field, which is set from etaText's tag
     * further down.
     */
    public final void renderEta(Long etaTime) {
        String etaDateFormat = null;
        String logTag = String.format("%s.renderETA: ", "Dialog_JourneyZZZ");
        String etaText4edit = null;
        String etaText4View = null;

        // 7 × 24 × 3600 × 1000 = 604,800,000 ms; an ETA more than this away in either direction
        // shows weekday and date, and a closer one, such as three days ahead, shows weekday and
        // time.
        long oneWeek = 604800000L;
        StringBuilder sb = new StringBuilder();
        if (etaTime != null) {
            long cutoffTimer = this.timeHelper.now();
            if (etaTime > cutoffTimer) {
                if (etaTime - cutoffTimer > oneWeek) {
                    etaDateFormat = "EEE dd MMM";
                      etaText4View = String.format("%s", this.timeHelper.formatDate(etaTime, etaDateFormat));
                } else {
                    etaDateFormat = "EEE HH:mm";
                    etaText4View = String.format("%s", this.timeHelper.formatDate(etaTime, etaDateFormat));
                }
                sb.append(etaText4View);
                sb.append("\n");
                etaText4edit = String.format("+ %s", this.timeHelper.formatInterval(cutoffTimer, etaTime));
            } else {
                if (cutoffTimer - etaTime > oneWeek) {
                    etaDateFormat = "EEE dd MMM";
                    etaText4View = String.format("DUE %s", this.timeHelper.formatDate(etaTime, etaDateFormat));
                } else {
                    etaDateFormat = "EEE HH:mm";
                    etaText4View = String.format("DUE %s", this.timeHelper.formatDate(etaTime, etaDateFormat));
                }
                sb.append(etaText4View);
                sb.append("\n");
                etaText4edit = String.format("LATE %s", this.timeHelper.formatInterval(etaTime, cutoffTimer));
            }
            sb.append(etaText4edit);

            // The ETA check box follows whether an ETA exists.
            enableEtaCheck.setChecked(true);
        } else {
            enableEtaCheck.setChecked(false);
        }

        etaText.setTag(etaTime);
        etaText.setText(sb.toString());

        // Reading the value back from the tag keeps the etaTime field equal to what the view
        // holds; a null ETA leaves the text empty.
        this.etaTime = (Long) etaText.getTag();

        // The tags are Integer, so the cast lets lateArriveMinutes be matched against 30, 60, 120
        // or 300.
        if (lateArriveMinutes == (int) lateArrive1Radio.getTag()) {
            lateArrive1Radio.setChecked(true);
        }
        if (lateArriveMinutes == (int) lateArrive2Radio.getTag()) {
            lateArrive2Radio.setChecked(true);
        }
        if (lateArriveMinutes == (int) lateArrive3Radio.getTag()) {
            lateArrive3Radio.setChecked(true);
        }
        if (lateArriveMinutes == (int) lateArrive4Radio.getTag()) {
            lateArrive4Radio.setChecked(true);
        }
        sendLateArriveAlertCheck.setChecked(lateArriveAlertEnabled);

        lateArriveAlertEdit.setText(lateArriveAlertText);
        lateArriveAlertEdit.setVisibility(lateArriveAlertEnabled ? View.VISIBLE : View.GONE);
        lateArriveDetailLayout.setVisibility(sendLateArriveAlertCheck.isChecked() ? View.VISIBLE : View.GONE);
        // The outer late-alert layout is hidden whatever the settings.
        lateArriveAlertLayout.setVisibility(View.GONE);

        // Rebuilt from the template, so $E carries the ETA just set.
        lateArriveAlertText = formatSms(gotoSmsFormat);

    }

    /**
     * Redraws the type section from the working fields. A pending type is taken over first, the
     * selected type and place are checked again, and a selected place's PlaceEntry tag is copied
     * into gotoType and the place fields; it ends by redrawing the ETA and SMS parts.
     */
    public final void renderJourneyFields() {
        String logTag = String.format("%s.renderJourneyFields: ", "Dialog_JourneyZZZ");
        ActionStore.PlaceTable.PlaceEntry placeEntry;
        applyTypeChoice();

        int viewCount = journeyListLayout.getChildCount();
        // Unchecks the radios among journeyListLayout's direct children before the chosen ones are
        // checked again.
        for (int i = 0; i < viewCount; i++) {
            View childAt = journeyListLayout.getChildAt(i);
            if (childAt instanceof RadioButton) {
                ((RadioButton) childAt).setChecked(false);
            }
        }
        if (this.selectedGotoRadio != null) {
            this.selectedGotoRadio.setChecked(true);
        }
        if (this.selectedPlaceRadio != null) {
            this.selectedPlaceRadio.setChecked(true);
            // Example: a place radio labelled "Depot" makes the goto radio read "Goto Depot", and
            // gotoType becomes that place's id.
            gotoPlaceRadio.setText(String.format("Goto %s", selectedPlaceRadio.getText().toString()));
            placeEntry = (ActionStore.PlaceTable.PlaceEntry) selectedPlaceRadio.getTag();
            gotoType = placeEntry.placeId;
            gotoPlaceName = placeEntry.label;
            gotoPlaceAddress = placeEntry.address;
            gotoPlaceRef = placeEntry.ref;
            gotoPlaceKey = placeEntry.key;
        } else {
            gotoPlaceRadio.setText(String.format("Goto %s", "Place (select)"));
        }
        journeyListLayout.invalidate();

        freeTextNextPlaceZZEdit.setText(freeText);
        freeTextNextPlaceZZEdit.setEnabled(true);
        freeTextNextPlaceEdit.setText(freeText);
        // The editable box shows only with the free-text type.
        freeTextNextPlaceEdit.setVisibility(freeTextRadio.isChecked() ? View.VISIBLE : View.GONE);
        freeTextNextPlaceEdit.setEnabled(true);

        // The none type hides the ETA and adjust sections; free text or a place shows the ETA
        // section and keeps the adjust panel closed.
        if (this.noneRadio.isChecked()) {
            enterEtaLayout.setVisibility(View.GONE);
            datetimeAdjustLayout.setVisibility(View.GONE);
        }

        this.journeyText.setText("Journey");
        this.alertDialog.setTitle("Journey");
        if (this.freeTextRadio.isChecked()) {
            enterEtaLayout.setVisibility(View.VISIBLE);
            datetimeAdjustLayout.setVisibility(View.GONE);
        }
        if (this.gotoPlaceRadio.isChecked()) {
            enterEtaLayout.setVisibility(View.VISIBLE);
            datetimeAdjustLayout.setVisibility(View.GONE);
        }
        // A non-empty save message is shown again after a redraw.
        if (this.saveStatus.length() > 0) {
            errorText.setText(saveStatus);
        }
        // Save and Clear are enabled again on every redraw.
        this.alertDialog.buttonPositive.setEnabled(true);
        this.alertDialog.buttonNegative.setEnabled(true);

        // The ETA comes from etaText's tag, the view's copy of the current value.
        renderEta((Long) etaText.getTag());
        renderSmsFields();
     }

    /**
     * Shows or hides the SMS section by journey type and the app's SMS feature flag, regenerates
     * the start, near-place and end texts from that type's templates, then sets the check boxes,
     * text boxes and distance radio from the working fields; the boxes are refilled from the
     * regenerated texts on each call.
     */
    public final void renderSmsFields() {
        String logTag = String.format("%s.renderSelectGotoSmsFields: ", "Dialog_JourneyZZZ");

        if (this.noneRadio.isChecked()) {
            configSmsLayout.setVisibility(View.GONE);
        }
        if (this.freeTextRadio.isChecked()) {
            if (app.smsFeatureEnabled) {
                configSmsLayout.setVisibility(View.VISIBLE);
                enabledSmsLayout.setVisibility(sendSmsEnabled ? View.VISIBLE : View.GONE);
                nearPlaceSmsLayout.setVisibility(View.GONE);
                toPlaceText.setVisibility(View.GONE);
                fromPlaceText.setVisibility(View.GONE);
                startSmsText = formatSms(freeTextSmsFormat);
                // A free-text journey has no place to be near, so the near-place text is emptied.
                nearPlaceSmsText= "";
                endSmsText = formatSms(endSmsFormat);
            } else {
                configSmsLayout.setVisibility(View.GONE);
            }
        }
        if (this.gotoPlaceRadio.isChecked()) {
            if (app.smsFeatureEnabled) {
                configSmsLayout.setVisibility(View.VISIBLE);
                enabledSmsLayout.setVisibility(sendSmsEnabled ? View.VISIBLE : View.GONE);
                nearPlaceSmsLayout.setVisibility(View.VISIBLE);
                toPlaceText.setVisibility(View.VISIBLE);
                fromPlaceText.setVisibility(View.VISIBLE);
                startSmsText = formatSms(gotoArrivalSmsFormat);
                nearPlaceSmsText = formatSms(nearPlaceSmsFormat);
                endSmsText = formatSms(arrivedSmsFormat);
            } else {
                configSmsLayout.setVisibility(View.GONE);
            }
        }

        enableSmsCheck.setChecked(sendSmsEnabled);
        enabledSmsLayout.setVisibility(sendSmsEnabled ? View.VISIBLE : View.GONE);
        // The line reads "Send SMS to " followed by the recipient; a null name shows as "null".
        String nameText = String.format("Send SMS to %s", smsRecipientName);
        smsNameText.setText(nameText);
        smsPhoneEdit.setText(smsRecipientPhone);
        // The phone box is editable only while the search layout is visible.
        smsPhoneEdit.setEnabled((searchLayout.getVisibility() == View.VISIBLE));

        // Example: a threshold of 2000 checks the 2000 radio, while 1500 matches no tag and checks
        // none.
        if (distanceThreshold == (int) distance500Radio.getTag()) {
            distance500Radio.setChecked(true);
        }
        if (distanceThreshold == (int) distance1000Radio.getTag()) {
            distance1000Radio.setChecked(true);
        }
        if (distanceThreshold == (int) distance2000Radio.getTag()) {
            distance2000Radio.setChecked(true);
        }
        if (distanceThreshold == (int) distance5000Radio.getTag()) {
            distance5000Radio.setChecked(true);
        }

        sendStartSmsCheck.setChecked(sendStartSms);
        startSmsEdit.setText(startSmsText);
        startSmsEdit.setVisibility(sendStartSms ? View.VISIBLE : View.GONE);

        sendNearPlaceSmsCheck.setChecked(sendNearPlaceSms);
        nearPlaceSmsEdit.setText(nearPlaceSmsText);
        nearPlaceSmsEdit.setVisibility(sendNearPlaceSms ? View.VISIBLE : View.GONE);

        nearPlaceSmsDetailLayout.setVisibility(sendNearPlaceSmsCheck.isChecked() ? View.VISIBLE : View.GONE);

        sendEndSmsCheck.setChecked(sendEndSms);
        endSmsEdit.setText(endSmsText);
        endSmsEdit.setVisibility(sendEndSms ? View.VISIBLE : View.GONE);
    }

        /**
         * Background task that shows a progress line, checks the connection off the UI thread and
         * then reports back; its constructor sets the progress and hint texts and does not keep
         * its argument.
         */
        public class UpdatePlaceSmsTask extends AsyncTask<String, Void, String> {
        public String updateLabel;
        public String updatingMessage;

        public UpdatePlaceSmsTask(RadioOptionClickListener checkClick) {
            this.updatingMessage = "Updating...";
            this.updateLabel = "Update ";
        }

    /**
     * Runs before the background work: with a main activity present, it hides the error text and
     * shows the progress bar and the prompt.
     */
    @Override
    public void onPreExecute() {
        String logTag = "Dialog_JourneyZZZ" + ".UpdatePlaceSMS_Task.onPreExecute: ";
        if (JourneyDialog.this.app.mainActivity != null) {
            try {
                String progressText = this.updatingMessage;
                JourneyDialog.this.errorText.setVisibility(View.GONE);
                JourneyDialog.this.progressBar.setVisibility(View.VISIBLE);
                JourneyDialog.this.promptText.setVisibility(View.VISIBLE);
                JourneyDialog.this.promptText.setText(progressText);
                JourneyDialog.this.errorText.setHint(this.updateLabel);
                ActionStore.PlaceTable.PlaceEntry placeEntry = (ActionStore.PlaceTable.PlaceEntry) JourneyDialog.this.selectedPlaceRadio.getTag();
            } catch (Exception e) {
                app.logError(logTag, e, null);
            }
        }

    }

    /**
     * Returns a message for the UI, one of busy, no network or a network problem, and null when
     * the connection succeeds; the finally block disconnects in each case.
     */
    @Override
    public String doInBackground(String... params) {
        String returnMessage = null;
        String logTag = "Dialog_JourneyZZZ" + ".UpdatePlaceSMS_Task.doInBackground: ";
        try {
            if (JourneyDialog.this.updateInProgress) {
                returnMessage = "Update already in progress.";
            } else {
                JourneyDialog.this.updateInProgress = true;
                if (!JourneyDialog.this.connectionHelper.connect(logTag)) {
                    returnMessage = "No network connection.";
                } else {
                    ActionStore.PlaceTable placeTable = JourneyDialog.this.app.database.placeTable;
                }
            }
        } catch (Exception e) {
            app.logError(logTag, e, null);
            returnMessage = "Problem with network connection.";
        } finally {
            JourneyDialog.this.connectionHelper.disconnect(logTag);
        }
        JourneyDialog.this.updateInProgress = false;
        return returnMessage;
    }

    /**
     * Hides the progress views; the catch then shows "Problem with results." in the prompt and
     * logs the exception.
     */
    @Override
    public void onPostExecute(String resultStr) {
        String logTag = "Dialog_JourneyZZZ" + ".UpdatePlaceSMS_Task.onPostExecute: ";
        if (JourneyDialog.this.app.mainActivity != null) {
            try {
                JourneyDialog.this.progressBar.setVisibility(View.GONE);
                JourneyDialog.this.promptText.setVisibility(View.GONE);

                TabPageNewGroupFragment fragment = app.newGroupFragment;
                // no result handling here: this always ends in the error branch
                throw null;
            } catch (Exception e) {
                JourneyDialog.this.promptText.setVisibility(View.VISIBLE);
                JourneyDialog.this.promptText.setText("Problem with results.");
                app.logError(logTag, e, null);
            }
        }
    }

}

}
