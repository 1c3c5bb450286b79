/*
 * Records an other-status mark using the button, row, menu and request of a YesNoClickListener.
 * The button is always hidden. When the row's otherStatusTime is still null, one timestamp goes on
 * both row and request, both are saved, event 235 is logged and the tasks are redrawn.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class OtherStatusRunnable implements Runnable
    {
    public final YesNoClickListener listener;

    public OtherStatusRunnable(YesNoClickListener listener)
        {
        this.listener = listener;
        }

    @Override
    public void run()
        {
        listener.button.setVisibility(View.GONE);
        if (listener.action.otherStatusTime == null)
            {
            listener.action.otherStatusTime = listener.menu.dateUtils.now();
            listener.action.done = true;
            listener.menu.app.database.taskEvents.update(listener.action);

            listener.request.otherStatusTime = listener.action.otherStatusTime;
            listener.menu.app.database.requestStore.update(listener.request);

            listener.menu.session.logEvent(235, listener.request, listener.action);
            listener.menu.renderTasks();
            }
        }
    }
