/*
 * Forwards each single Bluetooth LE scan result to the sensor section on the UI thread. Batch
 * results and scan failures only reach the base ScanCallback.
 */
package com.torrenia.mobility.levmobility;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.List;

public class BleScanCallback extends ScanCallback {

    public final DialogFactory.SensorSection holder;

    public BleScanCallback(DialogFactory.SensorSection holder, DialogFactory owner) {
        super();
        this.holder = holder;
    }


    @Override
    public void onScanResult(int callbackType, final ScanResult result) {
        super.onScanResult(callbackType, result);
        LevActivity_Main activity = holder.outer.app.mainActivity;
        // With no main activity there is nothing to post to, so the result is dropped.
        if (activity == null)
            return;
        // runOnUiThread runs the work at once if this is already the UI thread and queues it
        // otherwise, so addDevice always runs on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the device, its signal strength and the raw advertisement bytes from the
                // scan record.
                holder.addDevice(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        });

    }


    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }
}
