/*
 * Builds and edits pending requests for the request store from fixed presets, copies a stored
 * preset into a one-time request that runs now, and saves a request in the background behind a
 * progress popup. Each preset method follows the same path: with no request passed in, it creates
 * one through requestStore.createTask and fills its action labels from localized strings; with a
 * request passed in, it only calls updateTask with the preset's icon and code; most presets then
 * OR in their own flag bits. SaveTask shares the helper's lazily built ChartDataLoader and its
 * saving flag, and its setTask must be called before it is executed.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import java.util.Calendar;
import app.ui.LocaleHelper;

/**
 * Holds the application, its preferences and the localized resources that every builder method
 * reads, so one instance serves all preset calls and all SaveTask instances created from it.
 */
public class TaskHelper {
    public static final int logLevel;
    public Lev_ThisApplication app = null;
    public core.AppPreferences prefs = null;
    /**
     * Stays null until the first SaveTask.setTask call builds it; after that, every SaveTask of
     * this helper reuses the same loader and releases it at the end of each save.
     */
    public ChartDataLoader dataLoader = null;
    /**
     * Taken from LocaleHelper.appContext, so preset names and labels come out in that context's
     * locale; every preset method and every SaveTask field initializer dereferences it.
     */
    public Resources resources = null;
    /** As the template listener reads them (app.binder is this helper): the localized context and the app. */
    public Context context = null;
    public Lev_ThisApplication host = null;
    /**
     * Set to true while a background save runs; a save started while it is true returns the
     * in-progress message instead of calling the loader.
     */
    public boolean saving = false;

    static {
        logLevel = 0;
        Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Assigns app first, so if LocaleHelper.appContext is null, the getResources call throws after
     * app and prefs are already set, and resources, context and host stay null after the error is
     * logged.
     */
    public TaskHelper(Lev_ThisApplication app) {
        String methodName = "TaskHelper".concat(".TaskHelper NEW: ");
        try {
            this.app = app;
            this.prefs = app.preferences;
            this.resources = LocaleHelper.appContext.getResources();
            this.context = LocaleHelper.appContext;
            this.host = app;
        } catch (Exception ex) {
            this.app.logError(methodName, ex, null);
        }
    }

    /**
     * Finds the stored preset row for the page's group and preset number, then builds a fresh
     * request that copies that preset's content and is due at once. It returns null when the
     * request store is missing, when no row matches, or when an exception occurs before
     * createTask.
     */
    public ActionStore.RequestStore.PendingRequest scheduleNowOnce(LevActivity_Main.PageState pageState, Integer presetNumber, Long startMs, Long deadlineMs) {
        String methodName = String.format("%s.setActorObjectTaskScheduleNowOnce: ", "TaskHelper");
        ActionStore.RequestStore.PendingRequest pt = null;
        try {
            final ActionStore.RequestStore ts = this.app.database.requestStore;
            if (ts != null) {
                // For group 7 and preset 2 the filter reads "RegGroupID=7 AND TaskPreset=2"; it is
                // formatted with app.sqlLocale rather than the default locale, so the digits
                // follow that locale.
                String qry = String.format(this.app.sqlLocale, "RegGroupID=%d AND TaskPreset=%d", pageState.groupId.intValue(), presetNumber);
                // With rows sorted by NextScheduled_ms ascending, moveToFirst lands on the
                // matching row with the earliest next schedule, and only that row is used.
                Cursor tCursor = ts.query(qry, "NextScheduled_ms ASC", null);
                try {
                if (tCursor.moveToFirst()) {
                    tCursor.getCount();
                    // Reads the current cursor row into a template object; the new request is then
                    // created separately, so the stored preset row itself is not changed here.
                    ActionStore.RequestStore.PendingRequest task = this.app.database.requestStore.fromCursor(tCursor);
                    // createTask receives only the page state and the template's name, icon and
                    // preset number; every remaining field is copied below.
                    pt = this.app.database.requestStore.createTask(pageState, task.name, task.iconName, task.presetNumber);

                    pt.subject = task.subject;
                    pt.details = task.details;
                    pt.labelStart = task.labelStart;
                    pt.labelCancel = task.labelCancel;
                    pt.labelNearPlace = task.labelNearPlace;
                    pt.labelProgress1 = task.labelProgress1;
                    pt.labelProgress2 = task.labelProgress2;
                    pt.labelProgress3 = task.labelProgress3;
                    pt.labelComplete = task.labelComplete;
                    pt.labelEstComplete = task.labelEstComplete;
                    pt.labelPhoto = task.labelPhoto;
                    pt.labelSignature = task.labelSignature;
                    pt.labelString = task.labelString;
                    pt.labelDouble = task.labelDouble;
                    pt.labelLong = task.labelLong;
                    pt.category = task.category;
                    pt.priority = task.priority;
                    pt.color = task.color;
                    pt.notes = task.notes;
                    pt.contact = task.contact;
                    pt.location = task.location;
                    pt.radius = task.radius;
                    pt.formSpec = task.formSpec;
                    pt.attachments = task.attachments;
                    pt.extras = task.extras;
                    // The next run time is set to the prefs clock's current time, so the copy is
                    // due immediately and does not follow the template's schedule.
                    pt.nextRunMs = this.prefs.nowMs();
                    // Clears any error carried over from the template, so the new request starts
                    // with no error.
                    pt.lastError = null;
                    // keep the preset's flags, add bit 0x2, mask out the rest and mark as a one-time run (0x40)
                    long flag = Lev_ThisApplication.clearFlags(task.flags | 2L, 4611686018427388412L) | 0x40L;
                    pt.flags = flag;
                    // active is 1 or 0 depending on hasBit of the new flags against 192 (0xC0), a
                    // mask that contains the 0x40 bit set on the previous line.
                    pt.active = Lev_ThisApplication.hasBit(flag, 192L) ? 1L : 0L;
                    pt.scheduleRule = task.scheduleRule;
                    pt.scheduleParams = task.scheduleParams;
                    // The deadline comes from the caller and may be null, since it is boxed.
                    pt.deadlineMs = deadlineMs;
                    pt.presetId = task.presetId;
                    // Runs after every field has been assigned, so recalculate sees the final
                    // flags, schedule rule and deadline.
                    pt.recalculate(pt);
                }
                } finally {
                    // The cursor is closed on the match path, on the no-row path, and when copying
                    // throws.
                    tCursor.close();
                }
            }
        } catch (Exception ex) {
            // If a step after createTask throws, the error is logged and the partly copied request
            // is still returned rather than null.
            this.app.logError(methodName, ex, null);
        }
        return pt;
    }
    /**
     * Generic builder with a caller-chosen name and icon. When requestArg is null, a new request
     * gets the standard labels; otherwise updateTask applies the page state, icon and code, and
     * aid is not used.
     */
    public ActionStore.RequestStore.PendingRequest customTask(String aid, String img, int regGroupId, LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        ActionStore.RequestStore.PendingRequest pt = requestArg;
        if (pt == null ) {
            pt = app.database.requestStore.createTask(p, aid, img, regGroupId);
            pt.labelStart = resources.getString(R.string.edittask_label_action_start);
            pt.labelCancel = resources.getString(R.string.edittask_label_action_cancel);
            pt.labelNearPlace = resources.getString(R.string.edittask_label_action_near_place);
            pt.labelProgress1 = resources.getString(R.string.edittask_label_action_progress1);
            pt.labelProgress2 = resources.getString(R.string.edittask_label_action_progress2);
            pt.labelProgress3 = resources.getString(R.string.edittask_label_action_progress3);
            pt.labelComplete = resources.getString(R.string.edittask_label_action_complete);
            pt.labelEstComplete = resources.getString(R.string.edittask_label_action_est_complete);
            pt.labelPhoto = resources.getString(R.string.edittask_label_action_photo);
            pt.labelSignature = resources.getString(R.string.edittask_label_action_signature);
            pt.labelString = resources.getString(R.string.edittask_label_action_string);
            pt.labelDouble = resources.getString(R.string.edittask_label_action_double);
            pt.labelLong = resources.getString(R.string.edittask_label_action_long);
        } else {
            this.app.database.requestStore.updateTask(pt, p, img, regGroupId);
        }

        Double defaultValue = Lev_ThisApplication.defaultDouble;
        // ORs in the same bit set as createCustomAllTask; OR only adds bits, so bits the request
        // already had remain, and applying the method twice gives the same flags.
        pt.flags |= 0x800L | 0x1000L | 0x8000L | 0x8000000L | 0x20000000L | 0x40000000L | 0x80000000L | 0x40000L;

        return pt;
    }
    /** A custom request with the given name, icon and preset code (the preset picker's "custom"). */
    public ActionStore.RequestStore.PendingRequest createCustom(String name, String iconName, int code, LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        return customTask(name, iconName, code, p, requestArg);
    }

    /** The default request: the custom 1 template. */
    public ActionStore.RequestStore.PendingRequest createDefault(LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        return createCustom1Task(p, requestArg);
    }

    /**
     * Alarm clock preset, code 1: the complete label uses btn_ok, and, unlike the other presets,
     * no flag bits are added, so an existing request keeps exactly the flags it had.
     */
    public ActionStore.RequestStore.PendingRequest createAlarmClockTask(LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        ActionStore.RequestStore.PendingRequest pt = requestArg;
        if (pt == null) {
            pt = app.database.requestStore.createTask(p, resources.getString(R.string.edittask_preset_alarmclock), "emoji_task_activity_91a_alarmclock_48", 1L);
            pt.labelStart = resources.getString(R.string.edittask_label_action_start);
            pt.labelCancel = resources.getString(R.string.edittask_label_action_cancel);
            pt.labelNearPlace = resources.getString(R.string.edittask_label_action_near_place);
            pt.labelProgress1 = resources.getString(R.string.edittask_label_action_progress1);
            pt.labelProgress2 = resources.getString(R.string.edittask_label_action_progress2);
            pt.labelProgress3 = resources.getString(R.string.edittask_label_action_progress3);
            pt.labelComplete = resources.getString(R.string.btn_ok);
            pt.labelEstComplete = resources.getString(R.string.edittask_label_action_est_complete);
            pt.labelPhoto = resources.getString(R.string.edittask_label_action_photo);
            pt.labelSignature = resources.getString(R.string.edittask_label_action_signature);
            pt.labelString = resources.getString(R.string.edittask_label_action_string);
            pt.labelDouble = resources.getString(R.string.edittask_label_action_double);
            pt.labelLong = resources.getString(R.string.edittask_label_action_long);
        } else {
            // On the edit path, labels and name already on the request are left as they are; only
            // the page state, icon and code are passed on.
            this.app.database.requestStore.updateTask(pt, p, "emoji_task_activity_91a_alarmclock_48", 1L);
        }
        return pt;
    }
    /**
     * Pill preset, code 2: the complete label uses btn_confirm, and it uses the same icon as the
     * prescribe preset (code 102).
     */
    public ActionStore.RequestStore.PendingRequest createPillTask(LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        ActionStore.RequestStore.PendingRequest pt = requestArg;
        if (pt == null) {
            pt = app.database.requestStore.createTask(p, resources.getString(R.string.edittask_preset_pill), "emoji_task_care_181_medicine2_48", 2L);
            pt.labelStart = resources.getString(R.string.edittask_label_action_start);
            pt.labelCancel = resources.getString(R.string.edittask_label_action_cancel);
            pt.labelNearPlace = resources.getString(R.string.edittask_label_action_near_place);
            pt.labelProgress1 = resources.getString(R.string.edittask_label_action_progress1);
            pt.labelProgress2 = resources.getString(R.string.edittask_label_action_progress2);
            pt.labelProgress3 = resources.getString(R.string.edittask_label_action_progress3);
            pt.labelComplete = resources.getString(R.string.btn_confirm);
            pt.labelEstComplete = resources.getString(R.string.edittask_label_action_est_complete);
            pt.labelPhoto = resources.getString(R.string.edittask_label_action_photo);
            pt.labelSignature = resources.getString(R.string.edittask_label_action_signature);
            pt.labelString = resources.getString(R.string.edittask_label_action_string);
            pt.labelDouble = resources.getString(R.string.edittask_label_action_double);
            pt.labelLong = resources.getString(R.string.edittask_label_action_long);
        } else {
            this.app.database.requestStore.updateTask(pt, p, "emoji_task_care_181_medicine2_48", 2L);
        }
        Double defaultValue = Lev_ThisApplication.defaultDouble;
        // Adds only 0x40000, the bit that every preset builder except the alarm clock sets.
        pt.flags |= 0x40000L;

        return pt;
    }
    /**
     * Question preset, code 3: the cancel label is btn_no and the complete label is btn_yes, so
     * the two actions read as the two answers.
     */
    public ActionStore.RequestStore.PendingRequest createQuestionTask(LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        ActionStore.RequestStore.PendingRequest pt = requestArg;
        if (pt == null) {
            pt = app.database.requestStore.createTask(p, resources.getString(R.string.edittask_preset_question), "emoji_task_activity_93_question_48", 3L);
            pt.labelStart = resources.getString(R.string.edittask_label_action_start);
            pt.labelCancel = resources.getString(R.string.btn_no);
            pt.labelNearPlace = resources.getString(R.string.edittask_label_action_near_place);
            pt.labelProgress1 = resources.getString(R.string.edittask_label_action_progress1);
            pt.labelProgress2 = resources.getString(R.string.edittask_label_action_progress2);
            pt.labelProgress3 = resources.getString(R.string.edittask_label_action_progress3);
            pt.labelComplete = resources.getString(R.string.btn_yes);
            pt.labelEstComplete = resources.getString(R.string.edittask_label_action_est_complete);
            pt.labelPhoto = resources.getString(R.string.edittask_label_action_photo);
            pt.labelSignature = resources.getString(R.string.edittask_label_action_signature);
            pt.labelString = resources.getString(R.string.edittask_label_action_string);
            pt.labelDouble = resources.getString(R.string.edittask_label_action_double);
            pt.labelLong = resources.getString(R.string.edittask_label_action_long);
        } else {
            this.app.database.requestStore.updateTask(pt, p,"emoji_task_activity_93_question_48",3L);
        }
        Double defaultValue = Lev_ThisApplication.defaultDouble;
        // Adds 0x800 along with the common 0x40000, but not 0x1000.
        pt.flags |= 0x800L
                | 0x40000L;
        return pt;
    }

    /**
     * Custom 1 preset, code 0, with the standard labels; createDefault delegates here.
     */
    public ActionStore.RequestStore.PendingRequest createCustom1Task(LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        ActionStore.RequestStore.PendingRequest pt = requestArg;
        if (pt == null) {
            pt = this.app.database.requestStore.createTask(p, resources.getString(R.string.edittask_preset_custom1), "emoji_task_activity_86_tools_48", 0L);
            pt.labelStart = resources.getString(R.string.edittask_label_action_start);
            pt.labelCancel = resources.getString(R.string.edittask_label_action_cancel);
            pt.labelNearPlace = resources.getString(R.string.edittask_label_action_near_place);
            pt.labelProgress1 = resources.getString(R.string.edittask_label_action_progress1);
            pt.labelProgress2 = resources.getString(R.string.edittask_label_action_progress2);
            pt.labelProgress3 = resources.getString(R.string.edittask_label_action_progress3);
            pt.labelComplete = resources.getString(R.string.edittask_label_action_complete);
            pt.labelEstComplete = resources.getString(R.string.edittask_label_action_est_complete);
            pt.labelPhoto = resources.getString(R.string.edittask_label_action_photo);
            pt.labelSignature = resources.getString(R.string.edittask_label_action_signature);
            pt.labelString = resources.getString(R.string.edittask_label_action_string);
            pt.labelDouble = resources.getString(R.string.edittask_label_action_double);
            pt.labelLong = resources.getString(R.string.edittask_label_action_long);
        } else {
            this.app.database.requestStore.updateTask(pt, p,"emoji_task_activity_86_tools_48",0L);
        }
        Double defaultValue = Lev_ThisApplication.defaultDouble;
        // Adds 0x800, 0x1000 and the common 0x40000.
        pt.flags |= 0x800L | 0x1000L
                | 0x40000L;
        return pt;
    }
    /**
     * Custom-all preset, code 999, with the standard labels.
     */
    public ActionStore.RequestStore.PendingRequest createCustomAllTask(LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        ActionStore.RequestStore.PendingRequest pt = requestArg;
        if(pt == null) {
            pt = this.app.database.requestStore.createTask(p, resources.getString(R.string.edittask_preset_custom_all), "emoji_task_activity_84_list_48", 999L);
            pt.labelStart = resources.getString(R.string.edittask_label_action_start);
            pt.labelCancel = resources.getString(R.string.edittask_label_action_cancel);
            pt.labelNearPlace = resources.getString(R.string.edittask_label_action_near_place);
            pt.labelProgress1 = resources.getString(R.string.edittask_label_action_progress1);
            pt.labelProgress2 = resources.getString(R.string.edittask_label_action_progress2);
            pt.labelProgress3 = resources.getString(R.string.edittask_label_action_progress3);
            pt.labelComplete = resources.getString(R.string.edittask_label_action_complete);
            pt.labelEstComplete = resources.getString(R.string.edittask_label_action_est_complete);
            pt.labelPhoto = resources.getString(R.string.edittask_label_action_photo);
            pt.labelSignature = resources.getString(R.string.edittask_label_action_signature);
            pt.labelString = resources.getString(R.string.edittask_label_action_string);
            pt.labelDouble = resources.getString(R.string.edittask_label_action_double);
            pt.labelLong = resources.getString(R.string.edittask_label_action_long);
        } else {
            this.app.database.requestStore.updateTask(pt, p,"emoji_task_activity_84_list_48", 999L);
        }
        Double defaultValue = Lev_ThisApplication.defaultDouble;
        // Adds the widest bit set among the fixed presets apart from prescribe, identical to what
        // customTask adds.
        pt.flags |= 0x800L | 0x1000L | 0x8000L | 0x8000000L | 0x20000000L | 0x40000000L | 0x80000000L
                | 0x40000L;
        return pt;
    }
    /**
     * Patient survey 1, code 111; surveys 1 to 3 differ only in name string, icon and code (111,
     * 112, 113) and add the same flags.
     */
    public ActionStore.RequestStore.PendingRequest createPatientSurvey1Task(LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        ActionStore.RequestStore.PendingRequest pt = requestArg;
        if (pt == null) {
            pt = this.app.database.requestStore.createTask(p, resources.getString(R.string.edittask_preset_patient_survey1), "emoji_task_activity_118_one_48", 111L);
            pt.labelStart = resources.getString(R.string.edittask_label_action_start);
            pt.labelCancel = resources.getString(R.string.edittask_label_action_cancel);
            pt.labelNearPlace = resources.getString(R.string.edittask_label_action_near_place);
            pt.labelProgress1 = resources.getString(R.string.edittask_label_action_progress1);
            pt.labelProgress2 = resources.getString(R.string.edittask_label_action_progress2);
            pt.labelProgress3 = resources.getString(R.string.edittask_label_action_progress3);
            pt.labelComplete = resources.getString(R.string.edittask_label_action_complete);
            pt.labelEstComplete = resources.getString(R.string.edittask_label_action_est_complete);
            pt.labelPhoto = resources.getString(R.string.edittask_label_action_photo);
            pt.labelSignature = resources.getString(R.string.edittask_label_action_signature);
            pt.labelString = resources.getString(R.string.edittask_label_action_string);
            pt.labelDouble = resources.getString(R.string.edittask_label_action_double);
            pt.labelLong = resources.getString(R.string.edittask_label_action_long);
        } else {
            this.app.database.requestStore.updateTask(pt, p,"emoji_task_activity_118_one_48", 111L);
        }
        Double defaultValue = Lev_ThisApplication.defaultDouble;
        // Adds 0x800, 0x1000, 0x20000000, 0x80000000 and the common 0x40000.
        pt.flags |= 0x800L | 0x1000L | 0x20000000L | 0x80000000L
                | 0x40000L;
        return pt;
    }
    /**
     * Patient survey 2, code 112; otherwise the same as survey 1.
     */
    public ActionStore.RequestStore.PendingRequest createPatientSurvey2Task(LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        ActionStore.RequestStore.PendingRequest pt = requestArg;
        if (pt == null) {
            pt = this.app.database.requestStore.createTask(p, resources.getString(R.string.edittask_preset_patient_survey2), "emoji_task_activity_119_two_48", 112L);
            pt.labelStart = resources.getString(R.string.edittask_label_action_start);
            pt.labelCancel = resources.getString(R.string.edittask_label_action_cancel);
            pt.labelNearPlace = resources.getString(R.string.edittask_label_action_near_place);
            pt.labelProgress1 = resources.getString(R.string.edittask_label_action_progress1);
            pt.labelProgress2 = resources.getString(R.string.edittask_label_action_progress2);
            pt.labelProgress3 = resources.getString(R.string.edittask_label_action_progress3);
            pt.labelComplete = resources.getString(R.string.edittask_label_action_complete);
            pt.labelEstComplete = resources.getString(R.string.edittask_label_action_est_complete);
            pt.labelPhoto = resources.getString(R.string.edittask_label_action_photo);
            pt.labelSignature = resources.getString(R.string.edittask_label_action_signature);
            pt.labelString = resources.getString(R.string.edittask_label_action_string);
            pt.labelDouble = resources.getString(R.string.edittask_label_action_double);
            pt.labelLong = resources.getString(R.string.edittask_label_action_long);
        } else {
            this.app.database.requestStore.updateTask(pt, p,"emoji_task_activity_119_two_48", 112L);
        }
        Double defaultValue = Lev_ThisApplication.defaultDouble;
        pt.flags |= 0x800L | 0x1000L | 0x20000000L | 0x80000000L
                | 0x40000L;
        return pt;
    }
    /**
     * Patient survey 3, code 113; otherwise the same as survey 1.
     */
    public ActionStore.RequestStore.PendingRequest createPatientSurvey3Task(LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        ActionStore.RequestStore.PendingRequest pt = requestArg;
        if (pt == null) {
            pt = this.app.database.requestStore.createTask(p, resources.getString(R.string.edittask_preset_patient_survey3), "emoji_task_activity_120_three_48", 113L);
            pt.labelStart = resources.getString(R.string.edittask_label_action_start);
            pt.labelCancel = resources.getString(R.string.edittask_label_action_cancel);
            pt.labelNearPlace = resources.getString(R.string.edittask_label_action_near_place);
            pt.labelProgress1 = resources.getString(R.string.edittask_label_action_progress1);
            pt.labelProgress2 = resources.getString(R.string.edittask_label_action_progress2);
            pt.labelProgress3 = resources.getString(R.string.edittask_label_action_progress3);
            pt.labelComplete = resources.getString(R.string.edittask_label_action_complete);
            pt.labelEstComplete = resources.getString(R.string.edittask_label_action_est_complete);
            pt.labelPhoto = resources.getString(R.string.edittask_label_action_photo);
            pt.labelSignature = resources.getString(R.string.edittask_label_action_signature);
            pt.labelString = resources.getString(R.string.edittask_label_action_string);
            pt.labelDouble = resources.getString(R.string.edittask_label_action_double);
            pt.labelLong = resources.getString(R.string.edittask_label_action_long);
        } else {
            this.app.database.requestStore.updateTask(pt, p,"emoji_task_activity_120_three_48", 113L);
        }
        Double defaultValue = Lev_ThisApplication.defaultDouble;
        pt.flags |= 0x800L | 0x1000L | 0x20000000L | 0x80000000L
                | 0x40000L;
        return pt;
    }

    /**
     * Patient prescribe preset, code 102; it is the only preset that adds 0x10000 and 0x20000.
     */
    public ActionStore.RequestStore.PendingRequest createPatientPrescribeTask(LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        ActionStore.RequestStore.PendingRequest pt = requestArg;
        if (pt == null) {
            pt = this.app.database.requestStore.createTask(p, resources.getString(R.string.edittask_preset_patient_prescribe), "emoji_task_care_181_medicine2_48", 102L);
            pt.labelStart = resources.getString(R.string.edittask_label_action_start);
            pt.labelCancel = resources.getString(R.string.edittask_label_action_cancel);
            pt.labelNearPlace = resources.getString(R.string.edittask_label_action_near_place);
            pt.labelProgress1 = resources.getString(R.string.edittask_label_action_progress1);
            pt.labelProgress2 = resources.getString(R.string.edittask_label_action_progress2);
            pt.labelProgress3 = resources.getString(R.string.edittask_label_action_progress3);
            pt.labelComplete = resources.getString(R.string.edittask_label_action_complete);
            pt.labelEstComplete = resources.getString(R.string.edittask_label_action_est_complete);
            pt.labelPhoto = resources.getString(R.string.edittask_label_action_photo);
            pt.labelSignature = resources.getString(R.string.edittask_label_action_signature);
            pt.labelString = resources.getString(R.string.edittask_label_action_string);
            pt.labelDouble = resources.getString(R.string.edittask_label_action_double);
            pt.labelLong = resources.getString(R.string.edittask_label_action_long);
        } else {
            this.app.database.requestStore.updateTask(pt, p,"emoji_task_care_181_medicine2_48", 102L);
        }
        Double defaultValue = Lev_ThisApplication.defaultDouble;
        // Adds 0x800, 0x1000, 0x8000, 0x10000, 0x20000, 0x8000000, 0x20000000 and the common
        // 0x40000.
        pt.flags |= 0x800L
                | 0x1000L
                | 0x8000L
                | 0x10000L
                | 0x20000L
                | 0x8000000L
                | 0x20000000L
                | 0x40000L;
        return pt;
    }
    /**
     * Patient document preset, code 101, with the standard labels.
     */
    public ActionStore.RequestStore.PendingRequest createPatientDocumentTask(LevActivity_Main.PageState p, ActionStore.RequestStore.PendingRequest requestArg) {
        ActionStore.RequestStore.PendingRequest pt = requestArg;
        if (pt == null) {
            pt = this.app.database.requestStore.createTask(p, resources.getString(R.string.edittask_preset_patient_document), "emoji_task_activity_84a_examine_document_48", 101L);
            pt.labelStart = resources.getString(R.string.edittask_label_action_start);
            pt.labelCancel = resources.getString(R.string.edittask_label_action_cancel);
            pt.labelNearPlace = resources.getString(R.string.edittask_label_action_near_place);
            pt.labelProgress1 = resources.getString(R.string.edittask_label_action_progress1);
            pt.labelProgress2 = resources.getString(R.string.edittask_label_action_progress2);
            pt.labelProgress3 = resources.getString(R.string.edittask_label_action_progress3);
            pt.labelComplete = resources.getString(R.string.edittask_label_action_complete);
            pt.labelEstComplete = resources.getString(R.string.edittask_label_action_est_complete);
            pt.labelPhoto = resources.getString(R.string.edittask_label_action_photo);
            pt.labelSignature = resources.getString(R.string.edittask_label_action_signature);
            pt.labelString = resources.getString(R.string.edittask_label_action_string);
            pt.labelDouble = resources.getString(R.string.edittask_label_action_double);
            pt.labelLong = resources.getString(R.string.edittask_label_action_long);
        } else {
            this.app.database.requestStore.updateTask(pt, p,"emoji_task_activity_84a_examine_document_48", 101L);
        }
        Double defaultValue = Lev_ThisApplication.defaultDouble;
        // Adds only 0x8000000, 0x20000000 and the common 0x40000, without 0x800 or 0x1000.
        pt.flags |= 0x8000000L
                | 0x20000000L
                | 0x40000L;
        return pt;
    }


    // Saves a task in the background while a progress popup shows the outcome.
    public class SaveTask extends AsyncTask<String, Void, String> {
        /**
         * Stays null until doInBackground gets a response from saveTask; onPostExecute reads its
         * count and message.
         */
        public ChartDataLoader.SaveResult result;
        /**
         * Field initializers run when a SaveTask is constructed and read the outer helper's
         * resources then; title and resultPrefix both take the btn_save text.
         */
        public String title = TaskHelper.this.resources.getString(R.string.btn_save);
        public String savingMessage = TaskHelper.this.resources.getString(R.string.toast_saving);
        public String resultPrefix = TaskHelper.this.resources.getString(R.string.btn_save);
        /**
         * Set in onPreExecute and left null if building the popup throws, in which case
         * onPostExecute shows nothing.
         */
        public ProgressPopup dialog = null;
        public ActionStore.RequestStore.PendingRequest task = null;

        /**
         * Must be called before execute: it stores the request to save and, only on the helper's
         * first save, builds the shared loader from app.connectionSettings and the app. It returns
         * this so the call can be chained into execute.
         */
        public SaveTask setTask(ActionStore.RequestStore.PendingRequest task) {
            this.task = task;
            TaskHelper helper = TaskHelper.this;
            if (helper.dataLoader == null) {
                Lev_ThisApplication app = helper.app;
                helper.dataLoader = new ChartDataLoader(app.connectionSettings, app);
            }
            return this;
        }

        /**
         * Runs off the UI thread and ignores params. It returns null when saveTask gave a
         * response, and otherwise the localized text of the first problem met: a save already in
         * progress, no request, no loader, no network, a null response or an exception.
         */
        @Override
        public String doInBackground(String... params) {
            int level = TaskHelper.logLevel;
            String methodName = "TaskHelper".concat(".DB_TMM_Save_Task.doInBackground: ");
            String message = null;
            try {
                TaskHelper helper = TaskHelper.this;
                // A second SaveTask started while one is saving gets the in-progress message and
                // does not touch the loader.
                if (helper.saving) {
                    message = helper.resources.getString(R.string.toast_save_in_progress);
                } else {
                    helper.saving = true;
                    if (this.task != null) {
                        ChartDataLoader loader = helper.dataLoader;
                        if (loader != null) {
                            // Checks the network before any save attempt; without a network no
                            // save is tried and result stays null.
                            if (!loader.isNetworkAvailable(methodName)) {
                                message = helper.resources.getString(R.string.toast_no_network);
                            } else {
                                ActionStore.RequestStore.PendingRequest current = this.task;
                                // saveTask receives the request's current id and name together
                                // with the request itself.
                                ChartDataLoader.SaveResult saveResult = helper.dataLoader.saveTask(current.id, current.name, current);
                                result = saveResult;
                                // A count above zero counts as success: the request's id is
                                // replaced by the one returned, so for count 1 and newId 42 the
                                // request now has id 42, and the loader reloads its data.
                                if (saveResult != null && saveResult.count > 0) {
                                    this.task.id = saveResult.newId;
                                    helper.dataLoader.reload();
                                }
                                // Only a null response becomes the database message; a response
                                // with count 0 or less leaves message null, so onPostExecute shows
                                // the response's own message.
                                if (result == null) {
                                    message = helper.resources.getString(R.string.toast_problem_database);
                                }
                            }
                        } else {
                            message = helper.resources.getString(R.string.toast_internal_error);
                        }
                    } else {
                        message = helper.resources.getString(R.string.toast_internal_error);
                    }
                }
            } catch (Exception ex) {
                // Any exception during the save is shown as the network problem text and logged.
                message = TaskHelper.this.resources.getString(R.string.toast_problem_network);
                TaskHelper.this.app.logError(methodName, ex, null);
            } finally {
                // Runs on every path once a loader exists, including the in-progress and
                // no-network paths, so the loader is released after each attempt.
                ChartDataLoader handle = TaskHelper.this.dataLoader;
                if (handle != null) {
                    handle.release(methodName);
                }
            }
            TaskHelper.this.saving = false;
            return message;
        }

        @Override
        public void onPostExecute(String message) {
            int level = TaskHelper.logLevel;
            String methodName = "TaskHelper".concat(".DB_TMM_Save_Task.onPostExecute: ");
            try {
                if (dialog != null && !dialog.closed) {
                    // This hides the spinner once the background step ends. The
                    // closed check is there because the user may have closed the popup in the
                    // meantime.
                    dialog.progressBar.setVisibility(View.GONE);
                }
                String text;
                // The three outcomes give "<btn_save>: <error>", "<btn_save>: <response message>"
                // when count is 0 or less, and "<btn_save>: <btn_ok>" when count is above zero.
                if (message != null) {
                    text = String.format("%s: %s", resultPrefix, message);
                } else if (result.count <= 0) {
                    text = String.format("%s: %s", resultPrefix, result.message);
                } else {
                    text = String.format("%s: %s", resultPrefix, TaskHelper.this.resources.getString(R.string.btn_ok));
                }
                // The text is built first but shown only if the popup exists and is still open;
                // otherwise the outcome is dropped.
                if (dialog == null || dialog.closed) {
                    return;
                }
                dialog.messageView.setText(text);
                dialog.messageView.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                // If showing the result fails, an open popup gets the generic results problem text
                // instead, and the error is logged.
                if (dialog != null && !dialog.closed) {
                    dialog.messageView.setText(TaskHelper.this.resources.getString(R.string.toast_problem_results));
                    dialog.messageView.setVisibility(View.VISIBLE);
                }
                TaskHelper.this.app.logError(methodName, ex, null);
            }
        }

        @Override
        public void onPreExecute() {
            int level = TaskHelper.logLevel;
            String methodName = "TaskHelper".concat(".DB_TMM_Save_Task.onPreExecute: ");
            try {
                String text = savingMessage;
                this.dialog = new ProgressPopup(title, null, text, null, null, null,
                        TaskHelper.this.resources.getString(R.string.btn_close), null, null, null,
                        TaskHelper.this.app.mainActivity, null);
                this.dialog.progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                // If the popup cannot be built, the error is logged and dialog stays null, so the
                // save still runs but nothing is shown for it.
                TaskHelper.this.app.logError(methodName, ex, null);
            }
        }
    }
}
