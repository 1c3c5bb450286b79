/*
 * Click listener that makes the settings section re-collect its event-type filter; the
 * DialogFactory argument is not stored.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ShowStoryClickListener implements View.OnClickListener {

    public final DialogFactory.SettingsSection panel;

    public ShowStoryClickListener(DialogFactory.SettingsSection actionPanel, DialogFactory sections) {
        panel = actionPanel;
    }

    @Override
    public void onClick(View v) {
        panel.collectEventTypeFilter();
    }
}
