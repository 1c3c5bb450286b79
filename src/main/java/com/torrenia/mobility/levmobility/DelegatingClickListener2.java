/*
 * Forwards a click on any attached view to its settings section, which then collects the event
 * type filter.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

/* Listener that forwards onClick to its holder */
public class DelegatingClickListener2 implements View.OnClickListener {

    public final DialogFactory.SettingsSection delegate;

    public DelegatingClickListener2(DialogFactory.SettingsSection holder, DialogFactory dialogFactory) {
        this.delegate = holder;
    }

    @Override
    public void onClick(View v) {
        // Runs the same way whichever view was clicked.
        delegate.collectEventTypeFilter();
    }
}
