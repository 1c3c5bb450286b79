/*
 * Opens a PrivacySettingsDialog for the row's activity, hosted by the main activity, when the
 * tracking toggle is tapped. The tap is logged first.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class TrackingClickListener implements View.OnClickListener {

    public final DialogFactory.DeviceItemView holder;
    public final String tag;

    @Override
    public void onClick(View v) {
        //Show tracking dialog
        holder.outer.app.logEvent(tag, "pressed tbTracking", AppLogger.CATEGORY_UI, R.id.tbTracking);
        // ToggleButton flips its own state before onClick runs, so inverting it here restores the
        // value from before the tap.
        ToggleButton trackingToggle = holder.trackingToggle;
        //Undo the toggle's own state change
        trackingToggle.setChecked(!trackingToggle.isChecked());
        new PrivacySettingsDialog(holder.outer.app.mainActivity, holder.activity);
    }

    public TrackingClickListener(DialogFactory.DeviceItemView holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

}
