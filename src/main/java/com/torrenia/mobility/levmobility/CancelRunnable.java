/*
 * Records a cancellation. It hides the button and, if the row has no cancelTime, stamps the
 * current time on the row, marks it done and saves it. It then sets the request's cancelTime and
 * endedTime to that same value, saves the request and logs event 232.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class CancelRunnable implements Runnable
    {
    public final CancelClickListener listener;

    public CancelRunnable(CancelClickListener listener)
        {
        this.listener = listener;
        }

    @Override
    public void run()
        {
        listener.button.setVisibility(View.GONE);
        if (listener.action.cancelTime == null)
            {
            listener.action.cancelTime = listener.menu.dateUtils.now();
            listener.action.done = true;
            listener.menu.app.database.taskEvents.update(listener.action);

            listener.request.endedTime =
            listener.request.cancelTime = listener.action.cancelTime;
            listener.menu.app.database.requestStore.update(listener.request);

            listener.menu.session.logEvent(232, listener.request, listener.action);
            // In member mode the detail menu stays open and redraws its list; otherwise the menu
            // closes through closeClick.
            if (listener.menu.isMemberMode)
                listener.menu.renderTasks();
            else
                listener.menu.closeClick();
            }
        }
    }
