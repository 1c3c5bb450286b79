/*
 * Handles the sensor scan toggle. It logs the press and resets the toggle to the section's
 * scanning flag, so the button shows the actual scan state rather than its click-flipped state.
 * When a scan is running, it refreshes the scan state; otherwise it starts a BLE scan.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

//^ tbSensorsScan
public class SensorsScanListener implements View.OnClickListener {

    public final DialogFactory.SensorSection sensorsHolder;
    public final String logTag;

    public SensorsScanListener(
        DialogFactory.SensorSection sensorsHolder,
        DialogFactory parent,
        String logTag) {

        this.sensorsHolder = sensorsHolder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {

        sensorsHolder.outer.app.logEvent(logTag, "pressed tbSensorsScan", Analytics.UI_ACTION.CLICK, R.id.tbSensorsScan);

        sensorsHolder.scanToggle.setChecked(sensorsHolder.scanning);

        if (sensorsHolder.scanning) {
            DialogFactory.SensorSection.refreshScanState(sensorsHolder);
        }
        else {
            "MemberIconsGrid".concat(".BLE_scanning_ON: ");
            if (!sensorsHolder.scanning) {
                sensorsHolder.scanLeDevice(true);
            }
        }
    }
}
