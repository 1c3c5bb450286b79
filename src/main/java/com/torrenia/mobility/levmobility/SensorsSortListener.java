/*
 * Handles the sensors sort toggle. It logs the press and unchecks the toggle so it never stays on.
 * It then builds a PageControls from the main screen and main activity, with its other arguments
 * null and its last flag true.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class SensorsSortListener implements View.OnClickListener {
    public final DialogFactory.SensorSection holder;
    public final String logTag;

    public SensorsSortListener(DialogFactory.SensorSection sensorSection, DialogFactory groupSections, String str) {
        this.holder = sensorSection;
        this.logTag = str;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.holder.outer.app.logEvent(this.logTag, "pressed tbSensorsSort", AppLogger.TYPE_PRESS, R.id.tbSensorsSort);
        this.holder.sortToggle.setChecked(false);
        new PageControls(this.holder.outer.mainScreen, null, null, null, this.holder.outer.app.mainActivity, true);
    }
}
