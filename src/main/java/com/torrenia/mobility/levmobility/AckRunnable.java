/*
 * Records an acknowledgement. It hides the button and then, only if the task event row has no
 * ackTime yet, stamps one timestamp on the row and the request, saves both, logs event 231 and
 * redraws the tasks.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class AckRunnable implements Runnable
    {
    public final AckClickListener listener;

    public AckRunnable(AckClickListener listener)
        {
        this.listener = listener;
        }

    @Override
    public void run()
        {
        listener.button.setVisibility(View.GONE);
        // A row that is already acknowledged is left unchanged, though its button is still hidden.
        if (listener.action.ackTime == null)
            {
            listener.action.ackTime = listener.menu.dateUtils.now();
            listener.action.done = true;
            listener.menu.app.database.taskEvents.update(listener.action);

            // The request gets the same value as the row, so both saved records agree.
            listener.request.ackTime = listener.action.ackTime;
            listener.menu.app.database.requestStore.update(listener.request);

            listener.menu.session.logEvent(231, listener.request, listener.action);
            listener.menu.renderTasks();
            }
        }
    }
