/*
 * Asks the user to confirm a pending task action before it is recorded. The listener holds the
 * menu, layout, button, event row and request. A click hands the layout, the clicked view and a
 * ConfirmRunnable built on this listener to TaskDetailMenu.showConfirmYesNo.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ConfirmClickListener implements View.OnClickListener {
    public final Button button;
    public final LinearLayout layout;
    public final TaskData.TaskEventCursor.TaskEventRow pendingAction;
    public final ActionStore.RequestStore.PendingRequest pendingRequest;
    public final TaskDetailMenu taskDetailMenu;

    public ConfirmClickListener(TaskDetailMenu taskDetailMenu, LinearLayout linearLayout, Button button, TaskData.TaskEventCursor.TaskEventRow pendingAction, ActionStore.RequestStore.PendingRequest pendingRequest) {
        this.taskDetailMenu = taskDetailMenu;
        this.layout = linearLayout;
        this.button = button;
        this.pendingAction = pendingAction;
        this.pendingRequest = pendingRequest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // ConfirmRunnable gets this listener itself and reads the row, request, button and menu
        // through it.
        TaskDetailMenu.showConfirmYesNo(this.taskDetailMenu, this.layout, view, new ConfirmRunnable(this));
    }
}
