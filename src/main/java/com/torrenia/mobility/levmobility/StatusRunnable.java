/*
 * Records a status mark. It hides the button and then, only if the row's statusTime is still null,
 * stamps one timestamp on the row and the request, marks the row done, saves both, logs event 234
 * and redraws the tasks.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class StatusRunnable implements Runnable
    {
    public final StatusClickListener listener;

    public StatusRunnable(StatusClickListener listener)
        {
        this.listener = listener;
        }

    @Override
    public void run()
        {
        listener.button.setVisibility(View.GONE);
        // A row already marked keeps its time, though its button is still hidden.
        if (listener.action.statusTime == null)
            {
            listener.action.statusTime = listener.menu.dateUtils.now();
            listener.action.done = true;
            listener.menu.app.database.taskEvents.update(listener.action);

            listener.request.statusTime = listener.action.statusTime;
            listener.menu.app.database.requestStore.update(listener.request);

            listener.menu.session.logEvent(234, listener.request, listener.action);
            listener.menu.renderTasks();
            }
        }
    }
