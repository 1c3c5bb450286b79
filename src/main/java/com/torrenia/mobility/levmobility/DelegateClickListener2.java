/*
 * Passes a tap on the event filter switch to the settings section, which collects the current
 * event type filter.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class DelegateClickListener2 implements View.OnClickListener {
    public final DialogFactory.SettingsSection panel;

    public DelegateClickListener2(DialogFactory.SettingsSection panel, DialogFactory factory) {
        this.panel = panel;
    }

    @Override
    public void onClick(View swtEventFilter) {
        panel.collectEventTypeFilter();

    }
}
