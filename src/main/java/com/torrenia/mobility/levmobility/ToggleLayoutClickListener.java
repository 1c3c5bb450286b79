package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/* Unchecks the pressed toggle and forwards the click to the layout */
public class ToggleLayoutClickListener implements View.OnClickListener {

    public final LinearLayout layout;

    public ToggleLayoutClickListener(DialogFactory dialogFactory, LinearLayout layout) {
        this.layout = layout;
    }

    /**
     * v must be a ToggleButton, or the cast throws. performClick runs whatever listener the layout
     * has.
     */
    @Override
    public void onClick(View v) {
        ((ToggleButton) v).setChecked(false);
        layout.performClick();
    }
}
