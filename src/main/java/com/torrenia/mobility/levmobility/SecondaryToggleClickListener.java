/*
 * Casts the clicked view to ToggleButton and hands it to selectFilter of the sensor section, so it
 * must only be attached to ToggleButtons.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class SecondaryToggleClickListener implements View.OnClickListener {

    public final DialogFactory.SensorSection holder;

    public SecondaryToggleClickListener(DialogFactory.SensorSection holder, DialogFactory presenter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.selectFilter((ToggleButton) v);
    }

}
