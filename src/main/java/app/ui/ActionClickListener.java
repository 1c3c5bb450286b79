/*
 * Forwards any click on the view it is set on to the owning LocationConsentDialog's handleSave
 * method, doing nothing else.
 */
package app.ui;

import android.view.View;

public class ActionClickListener implements android.view.View.OnClickListener {

    public final LocationConsentDialog owner;

    public ActionClickListener(LocationConsentDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.handleSave();
    }

}
