/*
 * Records a completion. It hides the button and, if the row has no completeTime, stamps the
 * current time on the row, marks it done and saves it. It then sets the request's completeTime and
 * endedTime to that same value, saves the request and logs event 237.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class CompleteRunnable implements Runnable
    {
    public final CompleteClickListener listener;

    public CompleteRunnable(CompleteClickListener listener)
        {
        this.listener = listener;
        }

    @Override
    public void run()
        {
        listener.button.setVisibility(View.GONE);
        if (listener.action.completeTime == null)
            {
            listener.action.completeTime = listener.menu.dateUtils.now();
            listener.action.done = true;
            listener.menu.app.database.taskEvents.update(listener.action);

            listener.request.endedTime =
            listener.request.completeTime = listener.action.completeTime;
            listener.menu.app.database.requestStore.update(listener.request);

            listener.menu.session.logEvent(237, listener.request, listener.action);
            // In member mode the detail menu stays open and redraws its list; otherwise the menu
            // closes through closeClick.
            if (listener.menu.isMemberMode)
                listener.menu.renderTasks();
            else
                listener.menu.closeClick();
            }
        }
    }
