/*
 * Click handler that asks the main activity to run service action code 1 for the dialog's owner,
 * refreshes the owner only on success, and always dismisses the alert.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.ServiceActionDialog;

public class ServiceLaunchListener implements View.OnClickListener {
    public final ServiceActionDialog dialog;

    public ServiceLaunchListener(ServiceActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The owner is refreshed only when runServiceAction returns true; a false result still
        // closes the dialog below.
        if (dialog.app.mainActivity.runServiceAction(dialog.owner, 1)){
            dialog.owner.refreshAfterAction();
        }
        dialog.alert.dismiss();
    }
}
