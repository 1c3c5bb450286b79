/*
 * Click handler for the exit dialog's exit toggle that shows or hides the refresh-interval row to
 * match the toggle's state.
 */
package app.ui;

import android.view.View;

public class ServiceToggleListener implements View.OnClickListener {
    public final ExitDialog dialog;

    public ServiceToggleListener(ExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // Toggle on - hide the update intervals
        if (dialog.exitToggle.isChecked()) {
            // Example: tapping an unchecked toggle makes it checked, which hides the interval row;
            // tapping again shows the row.
            dialog.settingsUpdateLayout.setVisibility(View.GONE);
            // Re-asserts the state the click already set, and the refresh call then redraws the
            // button for it.
            dialog.exitToggle.setChecked(true);
            dialog.app.refreshOptionButton(dialog.exitToggle);

            // Toggle off - show the update intervals
        } else {
            dialog.settingsUpdateLayout.setVisibility(View.VISIBLE);
            dialog.exitToggle.setChecked(false);
            dialog.app.refreshOptionButton(dialog.exitToggle);
        }
    }
}
