package com.torrenia.mobility.levmobility;

import android.view.View;

import common.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class SensorsSortListener implements View.OnClickListener {
    public final SensorSection holder;
    public final String logTag;

    public SensorsSortListener(SensorSection sensorSection, GroupSections groupSections, String str) {
        this.holder = sensorSection;
        this.logTag = str;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.holder.groupSections.app.logPress(this.logTag, "pressed tbSensorsSort", AppLogger.TYPE_PRESS, R.id.tbSensorsSort);
        // The toggle is unchecked at once, so it never stays checked. The panel is created only
        // for its effect, and no reference is kept.
        this.holder.sortToggle.setChecked(false);
        new MemberIconsPanel(this.holder.groupSections.mainScreen, null, null, null, this.holder.groupSections.app.mainActivity, true);
    }
}
