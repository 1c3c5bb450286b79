/*
 * Same shape as ConfirmClickListener, but it hands an OtherStatusRunnable to
 * TaskDetailMenu.showConfirmYesNo. The constructor stores the menu, event row and request twice,
 * under both sets of field names, so each pair refers to the same object.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class YesNoClickListener implements View.OnClickListener {
    public final Button button;
    public final LinearLayout layout;
    public final TaskData.TaskEventCursor.TaskEventRow pendingAction;
    public final ActionStore.RequestStore.PendingRequest pendingRequest;
    public final TaskDetailMenu taskDetailMenu;
    // The names OtherStatusRunnable reads them by.
    public final TaskDetailMenu menu;
    public final TaskData.TaskEventCursor.TaskEventRow action;
    public final ActionStore.RequestStore.PendingRequest request;

    public YesNoClickListener(TaskDetailMenu taskDetailMenu, LinearLayout linearLayout, Button button, TaskData.TaskEventCursor.TaskEventRow pendingAction, ActionStore.RequestStore.PendingRequest pendingRequest) {
        this.taskDetailMenu = taskDetailMenu;
        this.layout = linearLayout;
        this.button = button;
        this.pendingAction = pendingAction;
        this.pendingRequest = pendingRequest;
        this.menu = taskDetailMenu;
        this.action = pendingAction;
        this.request = pendingRequest;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // A new OtherStatusRunnable is built on each click, each holding this listener.
        TaskDetailMenu.showConfirmYesNo(this.taskDetailMenu, this.layout, view, new OtherStatusRunnable(this));
    }
}
