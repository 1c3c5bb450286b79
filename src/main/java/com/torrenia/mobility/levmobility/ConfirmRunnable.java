/*
 * Records the confirmation of a pending task action. It hides the confirm button, then stamps the
 * event row and its request with the same time and saves both. Finally it sends message 236 with
 * them and redraws the task list.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ConfirmRunnable implements Runnable {
    public final ConfirmClickListener confirmClickListener;

    public ConfirmRunnable(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The button is hidden before the check, so it is hidden even when the
        // action was already confirmed.
        this.confirmClickListener.button.setVisibility(View.GONE);
        TaskData.TaskEventCursor.TaskEventRow pendingAction = this.confirmClickListener.pendingAction;
        // only confirm an action once
        if (pendingAction.confirmedAt == null) {
            // A single now() value is taken, so the row and the request below carry the identical
            // time.
            pendingAction.confirmedAt = this.confirmClickListener.taskDetailMenu.dateUtils.now();
            this.confirmClickListener.pendingAction.modified = true;
            this.confirmClickListener.taskDetailMenu.app.database.taskEvents.update(this.confirmClickListener.pendingAction);
            this.confirmClickListener.pendingRequest.confirmedAt = this.confirmClickListener.pendingAction.confirmedAt;
            this.confirmClickListener.taskDetailMenu.app.database.requestStore.update(this.confirmClickListener.pendingRequest);
            // The message is sent only after both stores are updated, so it follows the saved
            // state.
            this.confirmClickListener.taskDetailMenu.session.sendMessage(236, this.confirmClickListener.pendingRequest, this.confirmClickListener.pendingAction);
            this.confirmClickListener.taskDetailMenu.renderTasks();
        }
    }
}
