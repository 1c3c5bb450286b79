/*
 * Click listener that sets the show-all toggle to its own current checked state, then refreshes
 * the owning settings section.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ToggleRefreshClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection owner;

    public ToggleRefreshClickListener(DialogFactory.SettingsSection owner, DialogFactory groups) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showAllToggle.setChecked(
                owner.showAllToggle.isChecked()
        );
        owner.refreshSection();
    }
}
