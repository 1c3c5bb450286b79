package com.torrenia.mobility.levmobility;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;
import core.Analytics;

/**
 * The task editor, opened as soon as it is constructed (app.actionLauncher and app.mediaTarget are
 * the editor that is open). It edits a request built from a preset or a template, or a stored one
 * to copy (isNew) or edit: its name, its icon (SelectEmojiGridDialog) and who it is for
 * (SelectMemberDialog), and whether it runs once or daily. Save sends it to the server
 * (TaskHelper.SaveTask, which loads the saved task back into the local store), then opens the
 * task list again. A null page or request falls back to the current page and the default request.
 */
public class ActionLauncher {
    public static final String TAG = "Dialog_EditTask";

    public final Lev_ThisApplication app;
    public final Resources resources;
    /** The page the task belongs to. */
    public PageFragment currentState;
    public LevActivity_Main.PageState pageState;
    public ActionStore.RequestStore.PendingRequest task;
    public final boolean isNew;
    public AlertDialogWrapper dialog;
    public EditText nameEdit;
    public ImageView iconView;
    public TextView actorText, errorText;
    public ToggleButton onceToggle, dailyToggle;

    public ActionLauncher(PageFragment page, ActionStore.RequestStore.PendingRequest request,
                          boolean isNew, boolean isOnce, boolean isOncePerDay) {
        final String tag = TAG + ".NEW: ";
        app = (Lev_ThisApplication) LocaleHelper.appContext.getApplicationContext();
        resources = LocaleHelper.appContext.getResources();
        this.isNew = isNew;
        try {
            if (page == null && app.mainActivity != null && app.mainActivity.pageState != null)
                page = app.mainActivity.pageState.fragment;
            currentState = page;
            pageState = page != null ? page.pageState : null;
            task = request != null ? request : app.taskTemplates.createDefault(pageState, null);
            if (isNew) task.id = null;
            if (task.groupId == null && pageState != null) task.groupId = pageState.groupId;
            app.actionLauncher = app.mediaTarget = this;
            showDialog(isOnce, isOncePerDay);
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    public void showDialog(boolean isOnce, boolean isOncePerDay) {
        dialog = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_edit_task);
        View layout = dialog.contentView;
        dialog.builder.setTitle(null);
        dialog.builder.setView(layout);
        dialog.dialog = dialog.builder.create();
        dialog.show();

        ((TextView) layout.findViewById(R.id.tvTitleText)).setText(
                resources.getString(isNew ? R.string.tasks_new_task : R.string.btn_edit));
        errorText = (TextView) layout.findViewById(R.id.txtError);
        errorText.setVisibility(View.GONE);
        nameEdit = (EditText) layout.findViewById(R.id.editTaskName);
        nameEdit.setText(task.name);
        iconView = (ImageView) layout.findViewById(R.id.imgEditTaskIcon);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.logEvent(TAG, "pressed imgEditTaskIcon", Analytics.EVENT_PRESS, R.id.imgEditTaskIcon);
                new SelectEmojiGridDialog(null, pageState, task);
            }
        });
        actorText = (TextView) layout.findViewById(R.id.txtEditTaskActor);
        actorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.logEvent(TAG, "pressed txtEditTaskActor", Analytics.EVENT_PRESS, R.id.txtEditTaskActor);
                new SelectMemberDialog(pageState, app.mainActivity, false, true, false, false);
            }
        });
        onceToggle = (ToggleButton) layout.findViewById(R.id.tbEditTaskOnce);
        dailyToggle = (ToggleButton) layout.findViewById(R.id.tbEditTaskDaily);
        // The two schedules exclude each other; a request with neither keeps the schedule it has.
        onceToggle.setChecked(isOnce || (!isOncePerDay && Lev_ThisApplication.hasBit(task.flags, 64L)));
        dailyToggle.setChecked(isOncePerDay);
        onceToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onceToggle.isChecked()) dailyToggle.setChecked(false);
            }
        });
        dailyToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dailyToggle.isChecked()) onceToggle.setChecked(false);
            }
        });
        layout.findViewById(R.id.btnEditTaskSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.findViewById(R.id.btnEditTaskCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        refresh();
    }

    /** Shows the request's icon and who it is for again, after a picker changed them. */
    public void refresh() {
        if (dialog == null) return;
        iconView.setImageDrawable(app.icons.getEmojiIcon(task.iconName, R.drawable.emoji_blank_48));
        String actor = task.label != null ? task.label : task.firstName;
        actorText.setText(actor != null ? actor : resources.getString(
                app.isUserMode ? R.string.task_actor_any_user : R.string.task_actor_any_member));
    }

    /**
     * Takes the name and the schedule (once: flag 0x40, due now; daily: neither 0x40 nor the
     * unscheduled flag 0x20), then saves the request on the server and lists the tasks again.
     */
    public void save() {
        final String tag = TAG + ".SaveClick: ";
        try {
            app.logEvent(tag, "action SaveClick", Analytics.EVENT_ACTION, tag.hashCode());
            // An emptied name keeps the name the request had.
            String name = nameEdit.getText().toString().trim();
            if (name.length() > 0) task.name = task.title = name;
            long now = app.preferences.now();
            if (onceToggle.isChecked()) {
                task.flags = Lev_ThisApplication.clearFlags(task.flags, 32L) | 64L;
                task.nextRunMs = now;
            } else if (dailyToggle.isChecked()) {
                task.flags = Lev_ThisApplication.clearFlags(task.flags, 32L | 64L);
                task.nextRunMs = now;
            } else if (task.nextTime == null && !Lev_ThisApplication.hasBit(task.flags, 32L)) {
                task.nextRunMs = now;
            }
            task.recalculate(task);
            task.active = 1L;
            app.taskTemplates.new SaveTask() {
                @Override
                public void onPostExecute(String message) {
                    super.onPostExecute(message);
                    if (currentState != null && currentState.rootView != null)
                        currentState.rootView.post(new DeferredActionRunnable(ActionLauncher.this));
                }
            }.setTask(task).execute("");
            close();
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    public void close() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
        if (app.actionLauncher == this) app.actionLauncher = app.mediaTarget = null;
    }
}
