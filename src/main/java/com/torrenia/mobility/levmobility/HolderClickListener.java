/*
 * Forwards every click to the settings section so it collects its event type filter again; the
 * DialogFactory constructor argument is not kept.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class HolderClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection holder;

    public HolderClickListener(DialogFactory.SettingsSection holder,DialogFactory parent) {this.holder= holder;}

    @Override
    public void onClick(View v) {holder.collectEventTypeFilter(); }
}
