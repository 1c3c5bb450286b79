/*
 * Builds and shows the new-task dialog for one page. The constructor captures the page state and
 * resolves the stack fragment and group key, then showDialog inflates the layout and wires the
 * buttons. showDialog fills either a grid of preset tiles, filtered by the app's edition flags, or
 * the fixed template grid. Each preset tile gets an ActionDialogClickListener that carries its
 * code, label and emoji. Each template toggle builds a task through app.taskTemplates, hands it to
 * a new ActionLauncher with the page stack and dismisses the dialog. Field d holds the open
 * dialog, and the close, save and template handlers set it to null after dismissing it.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.gridlayout.widget.GridLayout;

import core.Analytics;
import core.AppPreferences;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import app.ui.PageDialogHelper;

import com.torrenia.mobility.grouptracker.R;

public class SelectTaskTemplateDialog {
	/**
	 * Prefix for log tags; each method appends its own suffix, as in TAG + ".showDialog: ".
	 */
	private final String TAG = "Dialog_SelectTaskTemplate";

	/**
	 * Taken from LocaleHelper.appContext in the constructor, and reassigned together with
	 * resources each time showDialog runs.
	 */
	public Context context;
	public Resources resources;
	/**
	 * Obtained by casting the application context. This cast sits outside the constructor's try,
	 * so a different application type makes construction throw ClassCastException.
	 */
	public final Lev_ThisApplication app;
	public final AppPreferences preferences;

	/**
	 * Set by showDialog. The close, save and template handlers dismiss it and then set it to null.
	 */
	public AlertDialogWrapper d;

	/**
	 * Page fragment used as the launch context for every template. It is null when no main
	 * activity existed at construction or when the page state held no stack.
	 */
	public PageFragment stack;
	/**
	 * Page state passed to each task template factory method.
	 */
	public final LevActivity_Main.PageState page;
	/**
	 * Activity in which the dialog wrapper is created.
	 */
	public final LocaleActivity dialogScope;
	// The page, its state and the dialog, as the preset listener reads them.
	public PageFragment group;
	public LevActivity_Main.PageState host;
	public AlertDialogWrapper dialog;

	/**
	 * Group of the stack fragment, or the active icon group when there is no stack fragment; null
	 * if no main activity existed. It is passed to PageDialogHelper.applyPage.
	 */
	public Long groupKey;
	/**
	 * Set by showDialog from the shown dialog's context. addPresetItem uses it, so tiles can only
	 * be added after showDialog has reached that point.
	 */
	public LayoutInflater inflater;

	/**
	 * Error line, hidden each time the dialog is built.
	 */
	public TextView txtError;

	/**
	 * Preset tile grid, emptied and refilled on every showDialog call.
	 */
	public GridLayout gridTaskPresets;
	/**
	 * Chooses between the two grids: true shows the preset tiles and hides the template grid, and
	 * false does the reverse.
	 */
	public boolean showPresets = false;

	/**
	 * Captures the page and activity, resolves stack and groupKey, then builds and shows the
	 * dialog at once. An exception from showDialog is logged rather than thrown, which leaves the
	 * instance with whatever fields were set before the failure.
	 */
	public SelectTaskTemplateDialog(LevActivity_Main.PageState p, LocaleActivity a) {
		Context c = LocaleHelper.appContext;
		resources = c.getResources();
		final String tag = TAG + ".NEW: ";
		context = c;

		//noinspection ConstantConditions
		app = (Lev_ThisApplication) c.getApplicationContext();
		preferences = app.preferences;

		page = p;
		dialogScope = a;
		host = p;
		group = p.fragment;

		final LevActivity_Main activity = app.mainActivity;
		// Without a main activity, stack and groupKey stay null and the dialog is built with both unset.
		if (activity != null) {
			// Runs before p.stack is read.
			activity.updateCurrentPage();
			stack = p.stack;
			// For example, when the page has no stack fragment, groupKey becomes
			// app.icons.activeGroupKey boxed as a Long.
			groupKey = (stack != null) ? stack.groupKey : Long.valueOf(app.icons.activeGroupKey);
		}

		try {
			// Presets are shown when either the app-wide flag or the account's permission is set;
			// only when both are false does the template grid appear instead.
			showPresets = (app.taskPresetsEnabled || app.account.taskPresetsAllowed);

			showDialog();
		}
		catch (final Exception E) {
			app.logError(tag, E, null);
		}
	}

	/**
	 * Inflates one preset tile into gridTaskPresets, shows its background, icon and label, and
	 * attaches an ActionDialogClickListener with this dialog, the label, the emoji name and the
	 * code. It requires inflater and gridTaskPresets to have been set by showDialog.
	 */
	public void addPresetItem(int code, String description, String emoji) {
		// Inflated without a parent and then added to the grid, so the tile is placed using layout
		// parameters the grid supplies, not any declared on the layout's root.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_item_task_preset, null);
		gridTaskPresets.addView(view);

		final ImageView imgBackground = view.findViewById(R.id.imgTaskPresetTile);
		final ImageView imgForeground = view.findViewById(R.id.imgTaskPreset);
		final TextView txtUnit = view.findViewById(R.id.tvTaskPresetLabel);
		final LinearLayout btnPreset = view.findViewById(R.id.llListItemTaskPresetBtn);

		imgBackground.setVisibility(View.VISIBLE);
		imgForeground.setVisibility(View.VISIBLE);
		txtUnit.setVisibility(View.VISIBLE);
		// The %s format copies the description unchanged; a null description would show as the
		// text "null".
		txtUnit.setText(String.format(app.locale, "%s", description));
		imgBackground.setImageDrawable(app.icons.getEmojiTile(emoji));
		imgForeground.setImageDrawable(app.icons.getEmojiIcon(emoji, R.drawable.emoji_blank_48));
		// The emoji name is kept on the icon view as its tag.
		imgForeground.setTag(emoji);

		// set listeners
		final ActionDialogClickListener presetListener = new ActionDialogClickListener(this,description,emoji,code);
		btnPreset.setOnClickListener(presetListener);
	}

	/**
	 * Logs the close, dismisses the dialog, drops the reference and requests garbage collection.
	 * Any exception is logged instead of thrown, including the one raised when d is already null
	 * from an earlier close.
	 */
	public void closeDialog() {
		final String tag = TAG + ".CloseClick: ";
		try {
			// The tag's hash code is passed as the numeric event id.
			app.logEvent(tag, "action CloseClick", Analytics.EVENT_ACTION, tag.hashCode());

			// close dialog
			d.dismiss();
			d = null;
			// Only a request; the JVM may ignore it.
			Runtime.getRuntime().gc();
		}
		catch (Exception E) {
			app.logError(tag, E, null);
		}
	}

	// show Dialog
	public final void showDialog() {
		// Builds the dialog from dialog_select_task_template and shows it. Only after show() does
		// it set up the content: the save handler, the title row, the preset or template grid and
		// the visibility of each section. The closing applyButtonState call uses d.buttonPositive
		// and d.buttonNegative, and the save handler is attached to d.buttonPositive after show().
		final String tag = TAG + ".showDialog: ";

		context = LocaleHelper.appContext;
		resources = context.getResources();

		String dialogTitle = resources.getString(R.string.tasks_new_task);

		d = new AlertDialogWrapper(dialogScope, R.layout.dialog_select_task_template);
		// dialog keeps pointing at this wrapper after the handlers set d to null.
		dialog = d;
		final View layout = d.contentView;
		final AlertDialog.Builder builder = d.builder;

		// no title, custom content view
		builder.setTitle(null);
		builder.setView(layout);

		// buttons without text
		builder.setPositiveButton(null, null);
		// The negative button's listener does nothing, and applyButtonState disables this button.
		builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		// The neutral button follows the same path as tapping the title row.
		builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeDialog();
 			}
		});

		d.dialog = builder.create();
		d.show();

		final LinearLayout dlgLayout = layout.findViewById(R.id.llSelectTaskTemplate);
		// Applied after show(), with groupKey possibly null when no main activity existed at
		// construction.
		PageDialogHelper.applyPage(groupKey, d);

		// listeners
		d.buttonPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String tag = TAG + ".SaveClick: ";
				try {
					app.logEvent(tag, "action SaveClick", Analytics.EVENT_ACTION, tag.hashCode());

					// Separate log tag, so a failure while applying button state is logged apart
					// from a failure in the save handler as a whole.
					final String m = String.format("%s.ApplyFieldChanges: ",TAG);
					// The inner try keeps a failure in applyButtonState from skipping the
					// dismissal below.
					try {
						applyButtonState();
					}
					catch (Exception E) {
						app.logError(m, E, null);
					}

					// close dialog
					d.dismiss();
					d = null;
					Runtime.getRuntime().gc();
				}
				catch (Exception E) {
					app.logError(tag, E, null);
				}
			}
		});

		// setup widgets
		txtError = layout.findViewById(R.id.txtError);
		// Hidden each time the dialog is built.
		txtError.setVisibility(View.GONE);

		final TextView txtTitle = layout.findViewById(R.id.tvTitleText);
		txtTitle.setText(dialogTitle);

		final LinearLayout titleLayout = layout.findViewById(R.id.llTitleRow);
		// Tapping the title row closes the dialog the same way the neutral button does.
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeDialog();
			}
		});
		final TextView txtEdit = layout.findViewById(R.id.tvEdit);
		// The edit and copy labels are not used in this dialog.
		txtEdit.setVisibility(View.GONE);
		final TextView txtCopy = layout.findViewById(R.id.tvCopy);
		txtCopy.setVisibility(View.GONE);

		// layout
		inflater = LayoutInflater.from(d.dialog.getContext());
		// The inflater comes from the shown dialog's context, which is why it is set only at this
		// point.
		int screenWidth = app.getScreenWidth();

		// setup task presets grid
		gridTaskPresets = layout.findViewById(R.id.gridSelectTaskTemplate24);
		gridTaskPresets.removeAllViews();
		// Column count is (width − 2×8) / (48 + 2×25) with integer division. For example, a width
		// of 1080 gives 1064 / 98 = 10 columns. Any width below 114 gives 0.
		gridTaskPresets.setColumnCount((screenWidth - (2 * 8)) / (48 + (2 * 25)));
		gridTaskPresets.setVisibility((showPresets) ? View.VISIBLE : View.GONE);
		// Each preset is offered if any active edition flag matches its arguments. Item codes are
		// passed to ActionDialogClickListener unchanged, and 999 is the catch-all custom entry.
		if (showPresets) {
			// Arguments run in the order tracker, care, family, group, business, professional. For
			// example, medicine (201) appears in the care, family, group and professional editions
			// but not in tracker or business.
			if (isPresetEnabled(false, true, true, true, false, true))
				addPresetItem(201, resources.getString(R.string.edittask_preset_24_medicine), "emoji_task_activity_nnn_medicine_48");
			if (isPresetEnabled(false, true, true, true, true, false))
				addPresetItem(202, resources.getString(R.string.edittask_preset_24_food), "emoji_task_activity_94_cutlery_48");
			if (isPresetEnabled(false, true, true, true, false, false))
				addPresetItem(203, resources.getString(R.string.edittask_preset_24_drink), "emoji_task_activity_nnn_drink_48");
			if (isPresetEnabled(false, true, false, true, true, true))
				addPresetItem(204, resources.getString(R.string.edittask_preset_24_shop), "emoji_task_care_208_shopping_48");
			if (isPresetEnabled(false, true, true, true, false, false))
				addPresetItem(205, resources.getString(R.string.edittask_preset_24_morning), "emoji_task_activity_nnn_morning_48");
			if (isPresetEnabled(false, true, false, false, false, false))
				addPresetItem(206, resources.getString(R.string.edittask_preset_24_toilet), "emoji_task_care_189_toilet2_48");
			if (isPresetEnabled(false, true, false, false, false, false))
				addPresetItem(207, resources.getString(R.string.edittask_preset_24_hair), "emoji_task_care_198_hair_48");
			if (isPresetEnabled(false, true, true, true, false, false))
				addPresetItem(208, resources.getString(R.string.edittask_preset_24_night), "emoji_task_activity_96_sleep_48");
			if (isPresetEnabled(false, true, true, true, true, false))
				addPresetItem(209, resources.getString(R.string.edittask_preset_24_walk), "emoji_task_activity_105_walking_48");
			if (isPresetEnabled(false, true, true, true, true, false))
				addPresetItem(210, resources.getString(R.string.edittask_preset_24_pet), "emoji_task_activity_nnn_pet_48");
			if (isPresetEnabled(false, true, true, true, true, false))
				addPresetItem(211, resources.getString(R.string.edittask_preset_24_exercise), "emoji_task_activity_107_exercise_48");
			if (isPresetEnabled(false, true, true, true, false, true))
				addPresetItem(212, resources.getString(R.string.edittask_preset_24_care), "emoji_task_activity_97_children_48");
			if (isPresetEnabled(false, true, true, true, false, true))
				addPresetItem(213, resources.getString(R.string.edittask_preset_24_nurse), "emoji_task_care_219_nurse_48");
			// School (214) is offered only in the family and group editions.
			if (isPresetEnabled(false, false, true, true, false, false))
				addPresetItem(214, resources.getString(R.string.edittask_preset_24_school), "emoji_task_activity_88_teaching_48");
			if (isPresetEnabled(false, true, true, true, true, true))
				addPresetItem(215, resources.getString(R.string.edittask_preset_24_phone), "emoji_task_activity_78_phone_48");
			if (isPresetEnabled(false, true, true, true, true, true))
				addPresetItem(216, resources.getString(R.string.edittask_preset_24_visit), "emoji_task_activity_nnn_visit_48");
			if (isPresetEnabled(true, true, true, true, true, true))
				addPresetItem(217, resources.getString(R.string.edittask_preset_24_question), "emoji_task_activity_93_question_48");
			// Deliver (218) is professional-only, like prescribe (102) below.
			if (isPresetEnabled(false, false, false, false, false, true))
				addPresetItem(218, resources.getString(R.string.edittask_preset_24_deliver), "emoji_task_activity_nnn_deliver_48");
			if (isPresetEnabled(true, false, false, true, true, true))
				addPresetItem(219, resources.getString(R.string.edittask_preset_24_goto), "emoji_task_activity_nnn_goto_48");
			if (isPresetEnabled(true, false, false, true, true, true))
				addPresetItem(220, resources.getString(R.string.edittask_preset_24_journey), "emoji_task_activity_nnn_journey_48");
			if (isPresetEnabled(true, true, true, true, true, true))
				addPresetItem(221, resources.getString(R.string.edittask_preset_24_alert), "emoji_task_care_nnn_alert_48");
			if (isPresetEnabled(false, false, false, false, true, true))
				addPresetItem(222, resources.getString(R.string.edittask_preset_24_appointment), "emoji_task_activity_90_clock_48");
			if (isPresetEnabled(false, false, false, false, true, true))
				addPresetItem(223, resources.getString(R.string.edittask_preset_24_work), "emoji_task_activity_87_work_48");
			if (isPresetEnabled(true, true, true, true, true, true))
				addPresetItem(224, resources.getString(R.string.edittask_preset_24_task), "emoji_task_task_709_list_48");
			// IoT (301) is offered only in the tracker and group editions.
			if (isPresetEnabled(true, false, false, true, false, false))
				addPresetItem(301, resources.getString(R.string.edittask_preset_24_iot), "emoji_task_care_212_ice_cold_48");

			// only available to professionals
			if (isPresetEnabled(false, false, false, false, false, true))
				addPresetItem(102, resources.getString(R.string.edittask_preset_24_prescribe), "emoji_task_care_181_medicine2_48");

			// The alarm (1) is offered only in the tracker edition.
			if (isPresetEnabled(true, false, false, false, false, false))
				addPresetItem(1, resources.getString(R.string.edittask_preset_24_alarm), "emoji_task_activity_91a_alarmclock_48");
			// All six flags are true, so the custom entry appears whenever any edition flag is
			// set. With no edition flag set, every preset is rejected and the grid stays empty.
			if (isPresetEnabled(true, true, true, true, true, true))
				addPresetItem(999, resources.getString(R.string.edittask_preset_24_custom), "emoji_task_task_709_list_48");

			// Redraws the grid once, after all tiles have been added.
			gridTaskPresets.invalidate();
		}

		final GridLayout gridTemplates = layout.findViewById(R.id.gridSelectTaskTemplate);
		// The template grid uses the opposite visibility to the preset grid, so only one of them
		// shows.
		gridTemplates.setVisibility((showPresets) ? View.GONE : View.VISIBLE);

		final LinearLayout llGeneralPresets = layout.findViewById(R.id.llTaskPresetsGeneral);
		llGeneralPresets.setVisibility(View.VISIBLE);

		// "Patient" templates are visible for professional users
		final LinearLayout llPatientPresets = layout.findViewById(R.id.llTaskPresetsPatient);
		// The patient section shows only in the professional edition.
		llPatientPresets.setVisibility((app.professionalEdition) ? View.VISIBLE : View.GONE);

		// set listeners for templates
		ToggleButton tbTemplate = layout.findViewById(R.id.tbTasksAddTaskCustom1);
		// Every template toggle follows the same steps. It logs the press and unchecks itself,
		// builds a task from app.taskTemplates with the page state, and launches that task through
		// a new ActionLauncher on stack. It then dismisses the dialog and sets d to null.
		tbTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.logEvent(tag, "pressed tbTasksAddTaskCustom1", Analytics.EVENT_PRESS, R.id.tbTasksAddTaskCustom1);
				ToggleButton tb = (ToggleButton) view;
				tb.setChecked(false);
				// The ActionLauncher is created only for its constructor's effect and is not kept.
				// Every template passes the same three flags: true, false, false.
				new ActionLauncher(stack, app.taskTemplates.createCustom1Task(page,null), true, false, false);
				d.dismiss();
				d = null;
			}
		});
		// The variable is reused for each lookup; each listener works on the view it is passed,
		// not on tbTemplate.
		tbTemplate = layout.findViewById(R.id.tbTasksAddTaskCustomAll);
		tbTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.logEvent(tag, "pressed tbTasksAddTaskCustomAll", Analytics.EVENT_PRESS, R.id.tbTasksAddTaskCustomAll);
				ToggleButton tb = (ToggleButton) view;
				tb.setChecked(false);
				new ActionLauncher(stack, app.taskTemplates.createCustomAllTask(page,null), true, false, false);
				d.dismiss();
				d = null;
			}
		});
		tbTemplate = layout.findViewById(R.id.tbTasksAddTaskPill);
		tbTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.logEvent(tag, "pressed tbTasksAddTaskPill", Analytics.EVENT_PRESS, R.id.tbTasksAddTaskPill);
				ToggleButton tb = (ToggleButton) view;
				tb.setChecked(false);
				new ActionLauncher(stack, app.taskTemplates.createPillTask(page,null), true, false, false);
				d.dismiss();
				d = null;
			}
		});

		tbTemplate = layout.findViewById(R.id.tbTasksAddTaskAlarmClock);
		tbTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.logEvent(tag, "pressed tbTasksAddTaskAlarmClock", Analytics.EVENT_PRESS, R.id.tbTasksAddTaskAlarmClock);
				ToggleButton tb = (ToggleButton) view;
				tb.setChecked(false);
				new ActionLauncher(stack, app.taskTemplates.createAlarmClockTask(page,null), true, false, false);
				d.dismiss();
				d = null;
			}
		});
		tbTemplate = layout.findViewById(R.id.tbTasksAddTaskQuestion);
		tbTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.logEvent(tag, "pressed tbTasksAddTaskQuestion", Analytics.EVENT_PRESS, R.id.tbTasksAddTaskQuestion);
				ToggleButton tb = (ToggleButton) view;
				tb.setChecked(false);
				new ActionLauncher(stack, app.taskTemplates.createQuestionTask(page,null), true, false, false);
				d.dismiss();
				d = null;
			}
		});

		tbTemplate = layout.findViewById(R.id.tbTasksAddTaskPatientDocument);
		tbTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.logEvent(tag, "pressed tbTasksAddTaskPatientDocument", Analytics.EVENT_PRESS, R.id.tbTasksAddTaskPatientDocument);
				ToggleButton tb = (ToggleButton) view;
				tb.setChecked(false);
				new ActionLauncher(stack, app.taskTemplates.createPatientDocumentTask(page,null), true, false, false);
				d.dismiss();
				d = null;
			}
		});
		tbTemplate = layout.findViewById(R.id.tbTasksAddTaskPatientPrescribe);
		tbTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.logEvent(tag, "pressed tbTasksAddTaskPatientPrescribe", Analytics.EVENT_PRESS, R.id.tbTasksAddTaskPatientPrescribe);
				ToggleButton tb = (ToggleButton) view;
				tb.setChecked(false);
				new ActionLauncher(stack, app.taskTemplates.createPatientPrescribeTask(page,null), true, false, false);
				d.dismiss();
				d = null;
			}
		});
		tbTemplate = layout.findViewById(R.id.tbTasksAddTaskPatientSurvey1);
		tbTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.logEvent(tag, "pressed tbTasksAddTaskPatientSurvey1", Analytics.EVENT_PRESS, R.id.tbTasksAddTaskPatientSurvey1);
				ToggleButton tb = (ToggleButton) view;
				tb.setChecked(false);
				new ActionLauncher(stack, app.taskTemplates.createPatientSurvey1Task(page,null), true, false, false);
				d.dismiss();
				d = null;
			}
		});
		tbTemplate = layout.findViewById(R.id.tbTasksAddTaskPatientSurvey2);
		tbTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.logEvent(tag, "pressed tbTasksAddTaskPatientSurvey2", Analytics.EVENT_PRESS, R.id.tbTasksAddTaskPatientSurvey2);
				ToggleButton tb = (ToggleButton) view;
				tb.setChecked(false);
				new ActionLauncher(stack, app.taskTemplates.createPatientSurvey2Task(page,null), true, false, false);
				d.dismiss();
				d = null;
			}
		});
		tbTemplate = layout.findViewById(R.id.tbTasksAddTaskPatientSurvey3);
		tbTemplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.logEvent(tag, "pressed tbTasksAddTaskPatientSurvey3", Analytics.EVENT_PRESS, R.id.tbTasksAddTaskPatientSurvey3);
				ToggleButton tb = (ToggleButton) view;
				tb.setChecked(false);
				new ActionLauncher(stack, app.taskTemplates.createPatientSurvey3Task(page,null), true, false, false);
				d.dismiss();
				d = null;
			}
		});

		// hide the extra sections
		final GridLayout gridPatientTemplates = layout.findViewById(R.id.gridSelectTaskTemplatePatient);
		// The patient template grid is set visible, while the three sections after it are hidden.
		gridPatientTemplates.setVisibility(View.VISIBLE);
		final LinearLayout singleTaskTemplate = layout.findViewById(R.id.llSingleTaskTemplate);
		singleTaskTemplate.setVisibility(View.GONE);
		final LinearLayout memberTemplate = layout.findViewById(R.id.llMemberTaskTemplates);
		memberTemplate.setVisibility(View.GONE);
		final TableLayout unscheduledTemplate = layout.findViewById(R.id.tlTaskUnscheduled);
		unscheduledTemplate.setVisibility(View.GONE);

		// Runs last, once all widgets are wired: the save button is enabled and the negative
		// button disabled.
		applyButtonState();
	}

	/**
	 * Returns true when at least one edition flag is set together with its matching argument. Each
	 * branch can only yield true, so the order of checks does not change the result. For example,
	 * with businessEdition and careEdition both set, (false, true, false, false, false, false)
	 * fails the business check and succeeds on care.
	 */
	public final boolean isPresetEnabled(boolean forTracker, boolean forCare, boolean forFamily, boolean forGroup, boolean forBusiness, boolean forProfessional) {
		boolean enabled = false;
		if ((app.professionalEdition) && (forProfessional))
			enabled = true;
		else if ((app.businessEdition) && (forBusiness))
			enabled = true;
		else if ((app.familyEdition) && (forFamily))
			enabled = true;
		else if ((app.groupEdition) && (forGroup))
			enabled = true;
		else if ((app.careEdition) && (forCare))
			enabled = true;
		else if ((app.trackerEdition) && (forTracker))
			enabled = true;
		return enabled;
	}

	/**
	 * Enables the positive button and disables the negative one. It reads d, so it only works
	 * while the dialog is held; the save handler calls it before setting d to null.
	 */
	public final void applyButtonState() {
		// set button states
		d.buttonPositive.setEnabled(true);
		d.buttonNegative.setEnabled(false);
	}
}
