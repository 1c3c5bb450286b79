/*
 * On click, asks the settings section to collect its event type filter; the presenter argument is
 * not kept.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class RefreshClickListener implements View.OnClickListener {

    public final DialogFactory.SettingsSection holder;

    public RefreshClickListener(DialogFactory.SettingsSection holder, DialogFactory presenter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.collectEventTypeFilter();
    }

}
