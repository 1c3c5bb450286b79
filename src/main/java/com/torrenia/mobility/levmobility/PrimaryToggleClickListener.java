/*
 * Passes the clicked view to the sensor section's selectFilter. The view must be a ToggleButton,
 * or the cast throws ClassCastException.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class PrimaryToggleClickListener implements View.OnClickListener {

    public final DialogFactory.SensorSection holder;

    public PrimaryToggleClickListener(DialogFactory.SensorSection holder, DialogFactory presenter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.selectFilter((ToggleButton) v);
    }

}
