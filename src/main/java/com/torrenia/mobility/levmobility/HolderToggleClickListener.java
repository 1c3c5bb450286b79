/*
 * Forwards a click to the sensor section's selectFilter with the clicked view, which must be a
 * ToggleButton for the cast to succeed; the DialogFactory argument is not kept.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class HolderToggleClickListener implements View.OnClickListener {
    public final DialogFactory.SensorSection holder;

    public HolderToggleClickListener(DialogFactory.SensorSection holder,DialogFactory parent) {this.holder= holder;}

    @Override
    public void onClick(View v) { holder.selectFilter((ToggleButton)v); }

}
