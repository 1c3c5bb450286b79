/*
 * Forwards each click to the sensor section's selectFilter with the clicked toggle. The view must
 * be a ToggleButton, or the cast throws.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class ToggleDelegateClickListener implements View.OnClickListener {

    public ToggleDelegateClickListener(DialogFactory.SensorSection scanHolder, DialogFactory sections) { handler = scanHolder; }
    public final DialogFactory.SensorSection handler;

    @Override
    public void onClick(View v) {
        ToggleButton toggle = (ToggleButton)v;
        handler.selectFilter(toggle); }
}
