/*
 * Click handler that asks the main activity to run service action code 0 for the dialog's owner,
 * refreshes the owner only on success, and always dismisses the alert.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.ServiceActionDialog;

public class ServiceStopListener implements View.OnClickListener {
    public final ServiceActionDialog dialog;

    public ServiceStopListener(ServiceActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A false result skips the refresh, but the alert is dismissed either way.
        if (dialog.app.mainActivity.runServiceAction(dialog.owner, 0)) {
            dialog.owner.refreshAfterAction();
        }
        dialog.alert.dismiss();
    }
}
