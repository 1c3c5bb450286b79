/*
 * Forwards any click to the settings section's collectEventTypeFilter and ignores which view was
 * clicked.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class DelegateClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection holder;

    public DelegateClickListener(DialogFactory.SettingsSection holder, DialogFactory factory) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.collectEventTypeFilter();
    }
}
