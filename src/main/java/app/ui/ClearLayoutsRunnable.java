/*
 * Runnable that empties five of a TaskDetailMenu's task layouts and invalidates each so it
 * redraws. It reaches into the owner's view fields directly, so it must run on the thread allowed
 * to change those views.
 */
package app.ui;

import com.torrenia.mobility.levmobility.TaskDetailMenu;

public class ClearLayoutsRunnable implements Runnable {

    public final TaskDetailMenu owner;

    public ClearLayoutsRunnable(TaskDetailMenu owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.singleTaskLayout.removeAllViewsInLayout();
        owner.singleTaskLayout.invalidate();
        owner.myTasksDueLayout.removeAllViewsInLayout();
        owner.myTasksDueLayout.invalidate();
        owner.myTasksEndedLayout.removeAllViewsInLayout();
        owner.myTasksEndedLayout.invalidate();
        owner.myTasksScheduledLayout.removeAllViewsInLayout();
        owner.myTasksScheduledLayout.invalidate();
        owner.myTasksNotScheduledLayout.removeAllViewsInLayout();
        owner.myTasksNotScheduledLayout.invalidate();
        // memberTasksLayout is only invalidated and not emptied, so its children stay in place.
        owner.memberTasksLayout.invalidate();
    }

}
