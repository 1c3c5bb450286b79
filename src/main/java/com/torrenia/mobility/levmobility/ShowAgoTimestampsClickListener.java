/*
 * Switches the page to relative ("ago") timestamps when clicked. It closes the drawers, turns off
 * absolute timestamps on the page and sets four toggles from page.showAgoTimestamps. It then
 * clicks page.applyButton, clears the absolute toggle's hint and dismisses the owner's dialog.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class ShowAgoTimestampsClickListener implements View.OnClickListener {

  public final PageControls owner;
  public final String tag;

  @Override
  public void onClick(View v) {
    owner.app.logEvent(tag, "pressed tbShowAgoTimestamps", AppLogger.CATEGORY_PRESS, R.id.tbShowAgoTimestamps);
    owner.app.mainActivity.drawerLayout.closeDrawers();
    owner.page.setShowAbsTimestamps(false);
    // The toggles follow page.showAgoTimestamps as it stands after setShowAbsTimestamps, rather than a
    // fixed value.
    owner.showAbsTimestampsToggle.setChecked(owner.page.showAgoTimestamps ? false : true);
    owner.showAgoTimestampsToggle.setChecked(owner.page.showAgoTimestamps ? true : false);
    owner.page.timestampsMenu.bar.toggle.setChecked(owner.page.showAgoTimestamps);
    owner.page.timestampsPanel.options.agoToggle.setChecked(owner.page.showAgoTimestamps);
    owner.page.applyButton.performClick();

    owner.showAbsTimestampsToggle.setHint(null);

    owner.dialog.dismiss();
  }

  public ShowAgoTimestampsClickListener(PageControls owner, String tag) {
    this.owner = owner;
    this.tag = tag;
  }
}
