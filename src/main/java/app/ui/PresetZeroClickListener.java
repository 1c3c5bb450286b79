/*
 * Click handler that asks the main activity to switch the holder's profile to view mode 0, and
 * closes the dialog afterwards.
 */
package app.ui;

import android.view.View;

public class PresetZeroClickListener implements View.OnClickListener {
    public final ViewModeDialog holder;

    public PresetZeroClickListener(ViewModeDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        boolean success = holder.app.mainActivity.selectViewMode(holder.profile, 0);
        // The profile is refreshed only when selectViewMode returns true, but the dialog is
        // dismissed either way.
        if (success) {
            holder.profile.refresh();
        }
        holder.dialog.dismiss();
    }
}
