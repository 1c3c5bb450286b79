/*
 * Dialog button handler that relays the press to the exit dialog's positive text view, running
 * that view's click listener.
 */
package app.ui;

import android.content.DialogInterface;

public class PerformClickListener implements DialogInterface.OnClickListener {
    public final ExitDialog host;

    public PerformClickListener(ExitDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        host.positiveText.performClick();
    }
}
