/*
 * View click listener for LocationConsentDialog's neutral action. It logs and runs an optional
 * action at info level, then dismisses through the host's dialogHolder rather than through a
 * dialog passed in.
 */
package app.ui;

import android.view.View;

import core.AppLogger;

public class NeutralActionListener implements View.OnClickListener {

    public final LocationConsentDialog host;
    public final Runnable neutralAction;
    public final String actionTag;
    public final String actionDetail;

    public NeutralActionListener(LocationConsentDialog host, Runnable neutralAction, String actionTag, String actionDetail) {
        this.host = host;
        this.neutralAction = neutralAction;
        this.actionTag = actionTag;
        this.actionDetail = actionDetail;
    }

    @Override
    public void onClick(View view) {
        if (neutralAction != null) {
            host.logger.log(actionTag, "action onNeutral " + (actionDetail != null ? actionDetail : ""), AppLogger.LEVEL_INFO);
            neutralAction.run();
        }
        // Dismissal happens even when no action was given.
        host.dialogHolder.dismiss();
    }

}
