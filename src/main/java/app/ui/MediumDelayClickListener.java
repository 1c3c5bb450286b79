/*
 * Click handler that sets the app's tmm update interval to 900, between the short and long
 * choices, then re-renders the ExitDialog intervals.
 */
package app.ui;

import android.view.View;

public class MediumDelayClickListener implements android.view.View.OnClickListener {
    public final ExitDialog exitDialog;

    @Override
    public void onClick(View view)
    {
        exitDialog.app.tmm.setUpdateInterval(900L);
        exitDialog.renderIntervals();
    }

    public MediumDelayClickListener(ExitDialog exitdialog)
    {
        exitDialog = exitdialog;
    }
}
