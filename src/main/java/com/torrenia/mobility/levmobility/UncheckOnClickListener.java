/*
 * Click listener that unchecks the filterTasksButton of the GroupSettingsSection given at
 * construction, whichever view was clicked.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class UncheckOnClickListener implements
        View.OnClickListener {

    public final DialogFactory.GroupSettingsSection holder;

    public UncheckOnClickListener(DialogFactory.GroupSettingsSection member, DialogFactory groupSections) {
        this.holder = member;
    }

    @Override
    public void onClick(View clicked) {
        holder.filterTasksButton.setChecked(false);
    }
}
