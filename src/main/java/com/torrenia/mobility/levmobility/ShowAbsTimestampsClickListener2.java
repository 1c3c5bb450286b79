/*
 * Switches the page to absolute timestamps. It closes the drawers and sets the page setting, then
 * syncs all four timestamp toggles from that setting. Finally it refreshes the page by clicking
 * its refresh button, clears the absolute toggle's hint and closes the owning dialog.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class ShowAbsTimestampsClickListener2 implements View.OnClickListener {

    public final String tag;
    public final PageControls owner;

    public ShowAbsTimestampsClickListener2(PageControls controls, String tag) {
        this.owner = controls;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        owner.app.logEvent(tag, "pressed tbShowAbsTimestamps", Analytics.EVENT_PRESSED, R.id.tbShowAbsTimestamps);
        owner.app.mainActivity.drawerLayout.closeDrawers();
        owner.page.setShowAbsTimestamps(true);
        // sync the timestamp toggles with the page setting
        owner.relativeTimeToggle.setChecked(!owner.page.showAbsTimestamps);
        owner.absoluteTimeToggle.setChecked(owner.page.showAbsTimestamps);
        owner.page.memberList.header.absTimestampsToggle.setChecked(owner.page.showAbsTimestamps);
        owner.page.memberIconsGrid.timestampBar.showAbsTimeToggle.setChecked(owner.page.showAbsTimestamps);
        owner.page.refreshButton.performClick();
        owner.absoluteTimeToggle.setHint(null);
        owner.dialogHolder.closeDialog();
    }
}
