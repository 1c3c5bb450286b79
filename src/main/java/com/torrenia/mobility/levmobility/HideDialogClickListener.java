package com.torrenia.mobility.levmobility;

import android.view.View;

public class HideDialogClickListener implements View.OnClickListener {
    public final DialogFactory.BleScanHolder panel;

    public HideDialogClickListener(DialogFactory.BleScanHolder panel, DialogFactory host) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        // The scan log is hidden and its toggle unchecked together, so the two stay in step.
        panel.logView.setVisibility(View.GONE);
        panel.scanLogToggle.setChecked(false);
    }
}
