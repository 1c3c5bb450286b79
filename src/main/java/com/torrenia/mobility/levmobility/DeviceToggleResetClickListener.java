/*
 * Click listener that turns the clicked toggle straight back off, so a press never leaves it
 * checked.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class DeviceToggleResetClickListener implements View.OnClickListener {
    public DeviceToggleResetClickListener(DialogFactory.DeviceItemView itemView, DialogFactory groups) {
    }

    @Override
    public void onClick(View view) {
        // The clicked view must be a ToggleButton; any other view makes this cast throw.
        ToggleButton tb = (ToggleButton) view;
        tb.setChecked(false);
    }
}
