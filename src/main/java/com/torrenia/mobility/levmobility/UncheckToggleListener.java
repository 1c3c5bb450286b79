/*
 * Unchecks the clicked ToggleButton on every click, undoing the flip the click just made, so the
 * button never stays checked.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class UncheckToggleListener implements View.OnClickListener {

    public UncheckToggleListener(
        DialogFactory.DeviceItemView deviceItem,
        DialogFactory parent) {

    }

    @Override
    public void onClick(View v) {
        ((ToggleButton) v).setChecked(false);
    }
}
