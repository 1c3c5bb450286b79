/*
 * Any click on the attached view makes the settings section recollect its event type filter; the
 * clicked view itself is ignored.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class SectionClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection holder;

    public SectionClickListener(DialogFactory.SettingsSection holder, DialogFactory owner) {
        this.holder = holder;
    }
    @Override
    public void onClick(View view) {
        holder.collectEventTypeFilter();
    }
}
