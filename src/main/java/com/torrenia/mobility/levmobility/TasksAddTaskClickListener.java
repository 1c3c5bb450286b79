package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

/**
 * The tasks section's "add task" button: opens the new task dialog (presets and templates) for
 * the section's group.
 */
public class TasksAddTaskClickListener implements View.OnClickListener {
    public final DialogFactory.GroupSettingsSection parent;
    public final String logTag;

    public TasksAddTaskClickListener(DialogFactory.GroupSettingsSection parent, DialogFactory dialogFactory, String logTag) {
        this.parent = parent;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View view) {
        parent.outer.app.logEvent(logTag, "pressed tbTasksAddTask", AppLogger.USER_ACTION, R.id.tbTasksAddTask);
        // Unchecked at once, so the toggle acts as a push button.
        ((ToggleButton) view).setChecked(false);
        new SelectTaskTemplateDialog(parent.activity, parent.outer.app.mainActivity);
    }
}
