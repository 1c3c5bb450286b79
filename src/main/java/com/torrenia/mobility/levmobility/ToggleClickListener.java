/*
 * Passes a tap on a sensor filter toggle to the sensor section's selectFilter, casting the clicked
 * view, which must be a ToggleButton.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class ToggleClickListener implements View.OnClickListener {
    public final DialogFactory.SensorSection panel;

    public ToggleClickListener(DialogFactory.SensorSection panel, DialogFactory factory) {
        this.panel = panel;

    }

    @Override
    public void onClick(View tbOpenAppLauncher) {
        panel.selectFilter((ToggleButton) tbOpenAppLauncher);
    }
}
