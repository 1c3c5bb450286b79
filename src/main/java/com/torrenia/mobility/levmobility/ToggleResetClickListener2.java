/*
 * Unchecks any clicked toggle so it acts as a push button. The constructor's device item and
 * factory are ignored.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class ToggleResetClickListener2 implements View.OnClickListener{

    public ToggleResetClickListener2 (DialogFactory.DeviceItemView deviceItem, DialogFactory groupSections ) {}

    @Override
    public void onClick(View v) {
        ToggleButton toggle = (ToggleButton) v;
        toggle.setChecked(false);
    }
}
