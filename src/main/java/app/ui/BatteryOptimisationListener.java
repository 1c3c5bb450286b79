/*
 * Click handler that stops the app asking about battery optimisation. It unchecks the toggle,
 * clears the ask flag and saves it, then asks the application to check battery optimisation for
 * the dialog's owner.
 */
package app.ui;

import android.view.View;
import android.widget.ToggleButton;

public class BatteryOptimisationListener implements View.OnClickListener {
    public final ExitDialog host;

    public BatteryOptimisationListener(ExitDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        ((ToggleButton) view).setChecked(false);
        host.app.askIgnoreBatteryOptimisation = false;
        // commit() writes synchronously, so the stored false is in place before the check below
        // runs.
        host.app.sharedPreferences.edit().putBoolean("ask_ignore_battery_optimisation", host.app.askIgnoreBatteryOptimisation).commit();
        host.app.checkBatteryOptimisation(host.owner);
    }
}
