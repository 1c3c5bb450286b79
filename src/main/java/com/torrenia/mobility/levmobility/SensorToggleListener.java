/*
 * Forwards a click on a sensor filter toggle to the sensor section's selectFilter, passing the
 * toggle itself; the clicked view must be a ToggleButton, or the cast fails.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class SensorToggleListener implements View.OnClickListener {
    public final DialogFactory.SensorSection target;

    public SensorToggleListener(final DialogFactory.SensorSection target, final DialogFactory outer) {
        this.target = target;
    }

    @Override
    public void onClick(final View v) {
        target.selectFilter((ToggleButton) v);
    }
}
