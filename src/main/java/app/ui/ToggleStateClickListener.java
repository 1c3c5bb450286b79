/*
 * Passes the clicked toggle to the application's location consent handling. The positive button
 * and text are enabled only while the toggle is checked.
 */
package app.ui;

import android.view.View;
import android.widget.ToggleButton;

public class ToggleStateClickListener implements View.OnClickListener {
    public final LocationConsentDialog owner;

    public ToggleStateClickListener(LocationConsentDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View view) {
        // This listener must be attached to a ToggleButton, since the clicked view is cast to one.
        ToggleButton tb = (ToggleButton) view;
        this.owner.app.applyLocationConsent(tb);
        this.owner.dialogHolder.buttonPositive.setEnabled(tb.isChecked());
        this.owner.positiveText.setEnabled(tb.isChecked());
    }
}
