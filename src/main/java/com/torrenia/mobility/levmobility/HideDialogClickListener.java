/*
 * Hides the sensor section's log view and unchecks the scan log toggle, so the toggle matches the
 * hidden view.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class HideDialogClickListener implements View.OnClickListener {
    public final DialogFactory.SensorSection panel;

    public HideDialogClickListener(DialogFactory.SensorSection panel, DialogFactory host) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.logView.setVisibility(View.GONE);
        panel.scanLogToggle.setChecked(false);
    }
}
