/*
 * Forwards every click on its view to the settings section's collectEventTypeFilter, whichever
 * view was clicked.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class DelegatingClickListener implements View.OnClickListener {

    public final DialogFactory.SettingsSection holder;

    public DelegatingClickListener(DialogFactory.SettingsSection actionHolder, DialogFactory owner) {
        super();
        this.holder = actionHolder;
    }


    @Override
    public void onClick(View view) {
        holder.collectEventTypeFilter();
    }
}
