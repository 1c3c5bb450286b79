/*
 * Click handler that calls collectEventTypeFilter on its settings section, regardless of which
 * view was clicked.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class SyncClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection target;

    public SyncClickListener(final DialogFactory.SettingsSection target, final DialogFactory outer) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.collectEventTypeFilter();
    }
}
