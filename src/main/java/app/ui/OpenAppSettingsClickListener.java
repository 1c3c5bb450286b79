/*
 * Opens the system app-details settings screen for this app from the location consent dialog. It
 * logs the press and the action, starts the settings activity, then dismisses the dialog.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class OpenAppSettingsClickListener implements View.OnClickListener {
    public final LocationConsentDialog owner;
    public final String packageName;

    public OpenAppSettingsClickListener(LocationConsentDialog dialog, String str) {
        this.owner = dialog;
        this.packageName = str;
    }

    @Override
    public void onClick(View view) {
        // The string given to the constructor is used here as the log tag, not as the package that
        // is opened.
        this.owner.app.logEvent(this.packageName, "pressed btnAppSettings2", AppLogger.LEVEL_PRESS, R.id.btnAppSettings2);
        String str = String.format("%s.gotoAppSettings: ", "Dialog_LocationConsent");
        this.owner.app.logEvent(str, "action gotoAppSettings", AppLogger.LEVEL_ACTION, str.hashCode());
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Builds a package: URI from the app's own package name, which the details-settings action
        // uses to choose the app.
        intent.setData(Uri.fromParts("package", this.owner.app.getPackageName(), (String) null));
        this.owner.app.currentActivity.startActivity(intent);
        this.owner.dialogHolder.dismiss();
    }
}
