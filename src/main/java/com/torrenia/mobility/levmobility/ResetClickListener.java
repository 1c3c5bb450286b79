/*
 * Click handler that calls collectEventTypeFilter on the settings section it was built with,
 * whatever view was clicked.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ResetClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection target;

    public ResetClickListener(final DialogFactory.SettingsSection target, final DialogFactory outer) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.collectEventTypeFilter();
    }
}
