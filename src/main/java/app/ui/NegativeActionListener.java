/*
 * Negative-button listener for LocationConsentDialog. It logs and runs an optional action, then
 * always dismisses the dialog that was clicked.
 */
package app.ui;

import android.content.DialogInterface;

import core.AppLogger;

public class NegativeActionListener implements DialogInterface.OnClickListener {

    public final LocationConsentDialog host;
    public final Runnable negativeAction;
    public final String actionTag;
    public final String actionDetail;

    public NegativeActionListener(LocationConsentDialog host, Runnable negativeAction, String actionTag, String actionDetail) {
        this.host = host;
        this.negativeAction = negativeAction;
        this.actionTag = actionTag;
        this.actionDetail = actionDetail;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (negativeAction != null) {
            // Logged at info level only when an action exists. A null detail leaves just "action
            // onNegative " with nothing after it.
            host.logger.log(actionTag, "action onNegative " + (actionDetail != null ? actionDetail : ""), AppLogger.LEVEL_INFO);
            negativeAction.run();
        }
        dialogInterface.dismiss();
    }

}
