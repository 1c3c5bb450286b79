/*
 * Connects an acknowledge button to a confirmation step. A click asks the TaskDetailMenu for a
 * yes/no prompt and hands it an AckRunnable that wraps this listener. That runnable then reads its
 * menu, button, task event row and request straight from these fields.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AckClickListener implements View.OnClickListener
    {
    public final TaskDetailMenu menu;
    public final LinearLayout layout;
    public final Button button;
    public final TaskData.TaskEventCursor.TaskEventRow action;
    public final ActionStore.RequestStore.PendingRequest request;

    public AckClickListener(TaskDetailMenu menu, LinearLayout layout, Button button, TaskData.TaskEventCursor.TaskEventRow action, ActionStore.RequestStore.PendingRequest request)
        {
        this.menu = menu;
        this.layout = layout;
        this.button = button;
        this.action = action;
        this.request = request;
        }

    @Override
    public void onClick(View v)
        {
        menu.showConfirmYesNo(layout, v, new AckRunnable(this));
        }
    }
