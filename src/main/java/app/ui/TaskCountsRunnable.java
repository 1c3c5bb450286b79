/*
 * Updates the headers of four task groups in a TaskDetailMenu: due, scheduled, ended and not
 * scheduled. For each group it clears the layout's tag, counts the layout's child views, writes a
 * label with that count, makes the layout visible if it has children, and invalidates it. When
 * app.nowMode is set, each label's text comes from a different string resource. Any exception is
 * logged under the tag given at construction.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.TaskDetailMenu;

public class TaskCountsRunnable implements Runnable {

    public final TaskDetailMenu owner;
    public final String tag;

    public TaskCountsRunnable(TaskDetailMenu owner, String tag, int count) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            owner.myTasksDueLayout.setTag(null);
            // The count is the number of child views the layout holds at this moment.
            int taskCount = owner.myTasksDueLayout.getChildCount();
            // app.countFormat fills the Locale slot of String.format. With nowMode off and three
            // children, the label reads the due-tasks string followed by " (3)".
            owner.myTasksDueLabel.setText(String.format(owner.app.countFormat, "%s (%d)", owner.app.nowMode ? owner.resources.getString(R.string.tasks_now) : owner.resources.getString(R.string.tasks_my_tasks_due), taskCount));
            // A layout with no children keeps its current visibility; nothing here hides it.
            if (taskCount > 0)
                owner.myTasksDueLayout.setVisibility(View.VISIBLE);
            owner.myTasksDueLayout.invalidate();

            owner.myTasksScheduledLayout.setTag(null);
            taskCount = owner.myTasksScheduledLayout.getChildCount();
            // Same pattern as the due group; nowMode switches to the later string.
            owner.myTasksScheduledLabel.setText(String.format(owner.app.countFormat, "%s (%d)", owner.app.nowMode ? owner.resources.getString(R.string.tasks_later) : owner.resources.getString(R.string.tasks_my_tasks_scheduled), taskCount));
            if (taskCount > 0)
                owner.myTasksScheduledLayout.setVisibility(View.VISIBLE);
            owner.myTasksScheduledLayout.invalidate();

            owner.myTasksEndedLayout.setTag(null);
            taskCount = owner.myTasksEndedLayout.getChildCount();
            // nowMode switches the ended label to the done string.
            owner.myTasksEndedLabel.setText(String.format(owner.app.countFormat, "%s (%d)", owner.app.nowMode ? owner.resources.getString(R.string.tasks_done) : owner.resources.getString(R.string.tasks_my_tasks_ended), taskCount));
            if (taskCount > 0)
                owner.myTasksEndedLayout.setVisibility(View.VISIBLE);
            owner.myTasksEndedLayout.invalidate();

            owner.myTasksNotScheduledLayout.setTag(null);
            taskCount = owner.myTasksNotScheduledLayout.getChildCount();
            // nowMode switches the not-scheduled label to the not-today string.
            owner.myTasksNotScheduledLabel.setText(String.format(owner.app.countFormat, "%s (%d)", owner.app.nowMode ? owner.resources.getString(R.string.tasks_not_today) : owner.resources.getString(R.string.tasks_my_tasks_not_scheduled), taskCount));
            if (taskCount > 0)
                owner.myTasksNotScheduledLayout.setVisibility(View.VISIBLE);
            owner.myTasksNotScheduledLayout.invalidate();
            // memberTasksLayout gets no label or count, only a redraw.
            owner.memberTasksLayout.invalidate();
        } catch (Exception e) {
            owner.app.logError(tag, e, null);
        }
    }
}
