/*
 * Click handler that sets the app's tmm update interval to 3600, then re-renders the ExitDialog's
 * interval choices to show the change.
 */
package app.ui;

import android.view.View;

public class LongDelayClickListener implements android.view.View.OnClickListener {
    public final ExitDialog exitDialog;

    @Override
    public void onClick(View view)
    {
        exitDialog.app.tmm.setUpdateInterval(3600L);
        exitDialog.renderIntervals();
    }

    public LongDelayClickListener(ExitDialog exitdialog)
    {
        exitDialog = exitdialog;
    }
}
