package app.ui;

import android.view.View;

/**
 * The 1 minute toggle of the exit dialog: selects a 60 second update interval, then re-renders
 * the interval toggles, as the 5, 15 and 60 minute listeners do for theirs.
 */
public class DelayedRetryClick implements android.view.View.OnClickListener {
    public final ExitDialog exitDialog;

    @Override
    public void onClick(View view)
    {
        exitDialog.app.tmm.setUpdateInterval(60L);
        exitDialog.renderIntervals();
    }

    public DelayedRetryClick(ExitDialog exitdialog)
    {
        exitDialog = exitdialog;
    }
}
