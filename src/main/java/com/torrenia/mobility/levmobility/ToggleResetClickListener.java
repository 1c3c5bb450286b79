/*
 * Only unchecks the clicked toggle so it behaves as a push button; both constructor arguments are
 * ignored.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class ToggleResetClickListener implements View.OnClickListener {
    public ToggleResetClickListener(DialogFactory.DeviceItemView item, DialogFactory parent) { }

    @Override
    public void onClick(View v) {
        ToggleButton tb = (ToggleButton)v;
        tb.setChecked(false); }

}
