/*
 * Click handler for the exit dialog's lock toggle that only redraws the button after its state
 * changes; no setting is written.
 */
package app.ui;

import android.view.View;
import android.widget.ToggleButton;

public class LockToggleListener implements View.OnClickListener {
    public final ExitDialog dialog;

    public LockToggleListener(ExitDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ToggleButton lockToggle = (ToggleButton) v;
        dialog.app.refreshOptionButton(lockToggle);
    }
}
