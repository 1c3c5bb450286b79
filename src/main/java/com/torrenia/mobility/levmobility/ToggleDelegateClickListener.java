package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

/**
 * Passes the clicked toggle to the scan holder, which decides its checked state.
 */
public class ToggleDelegateClickListener implements View.OnClickListener {

    public ToggleDelegateClickListener(GroupSections.BleScanHolder scanHolder, GroupSections sections) { handler = scanHolder; }
    public final GroupSections.BleScanHolder handler;

    @Override
    public void onClick(View v) {
        ToggleButton toggle = (ToggleButton)v;
        handler.selectFilter(toggle); }
}
