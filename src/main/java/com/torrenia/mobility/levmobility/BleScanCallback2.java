/*
 * Receives Bluetooth LE scan results and passes each device, signal strength and scan record to
 * the sensor section's addDevice on the main activity's UI thread. A result that arrives while
 * there is no main activity is dropped.
 */
package com.torrenia.mobility.levmobility;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BleScanCallback2 implements BluetoothAdapter.LeScanCallback {
	public final DialogFactory.SensorSection owner;

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		Activity a = owner.outer.app.mainActivity;
		if (a != null) {
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogFactory.SensorSection.addDevice(owner, device, rssi, scanRecord);
				}
			});
		}
	}

	public BleScanCallback2(DialogFactory.SensorSection s, DialogFactory g) {
		owner = s;
	}
}
