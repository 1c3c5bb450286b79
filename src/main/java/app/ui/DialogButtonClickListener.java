/*
 * Forwards a button click to the location consent dialog's save handler.
 */
package app.ui;

import android.view.View;

public class DialogButtonClickListener implements View.OnClickListener {
    public final LocationConsentDialog target;

    public DialogButtonClickListener(LocationConsentDialog dialog) {
        this.target = dialog;
    }

    @Override
    public void onClick(View view) {
        this.target.handleSave();
    }
}
