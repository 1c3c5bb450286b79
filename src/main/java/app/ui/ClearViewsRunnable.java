/*
 * Clears every child of the journey list layout, then has the dialog render its journey fields
 * again.
 */
package app.ui;

import com.torrenia.mobility.levmobility.JourneyDialog;

public final class ClearViewsRunnable implements Runnable {
    public final JourneyDialog dialog;

    public ClearViewsRunnable(JourneyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // removeAllViewsInLayout removes the views without requesting a relayout; the render call
        // on the next line refills the list.
        this.dialog.journeyListLayout.removeAllViewsInLayout();
        this.dialog.renderJourneyFields();
    }
}
