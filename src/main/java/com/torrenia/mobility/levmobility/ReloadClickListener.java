/*
 * Each click makes the settings section collect its event type filter; only the holder is stored
 * from the constructor.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener {

    public final DialogFactory.SettingsSection holder;

    public ReloadClickListener(DialogFactory.SettingsSection holder, DialogFactory presenter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.collectEventTypeFilter();
    }

}
