/*
 * Handles a click on a sensor panel's clear control. It unchecks the toggle and, while a scan is
 * running, passes the panel to refreshScanState. It then resets the log to the single cleared
 * notice and empties both the device views and the devices collection.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class ClearScanningClickListener implements View.OnClickListener {
    public final DialogFactory.SensorSection panelHolder;

    /**
     * The DialogFactory argument is accepted but not stored.
     */
    public ClearScanningClickListener(DialogFactory.SensorSection _parent, DialogFactory _sections) {
        panelHolder = _parent;
    }

    @Override
    public void onClick(View v) {
        panelHolder.clearToggle.setChecked(false);
        if (panelHolder.scanning) {
            DialogFactory.SensorSection.refreshScanState(panelHolder);
        }
        // Blanking logText before appendLog leaves the cleared notice as the log's only content.
        panelHolder.logText = "";
        panelHolder.appendLog(panelHolder.outer.resources.getString(R.string.sensors_scanning_list_cleared));
        panelHolder.scanListInfo.setText(panelHolder.outer.resources.getString(R.string.sensors_scanning_list_cleared));
        panelHolder.deviceList.removeAllViews();
        panelHolder.devices.clear();
    }
}
