/*
 * Click handler that sets the app's tmm update interval to 300, the smallest of the three choices,
 * then re-renders the ExitDialog intervals.
 */
package app.ui;

import android.view.View;

public class ShortDelayClickListener implements android.view.View.OnClickListener {
    public final ExitDialog exitDialog;

    @Override
    public void onClick(View view)
    {
        exitDialog.app.tmm.setUpdateInterval(300L);
        exitDialog.renderIntervals();
    }

    public ShortDelayClickListener(ExitDialog exitdialog)
    {
        exitDialog = exitdialog;
    }
}
