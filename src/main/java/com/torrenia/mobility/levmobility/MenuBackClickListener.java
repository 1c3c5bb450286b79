/*
 * Handles a group menu section's back toggle. It logs the press, unchecks the toggle so it can be
 * pressed again, and collapses the section if it is open.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class MenuBackClickListener implements View.OnClickListener
{
    public final String tag;
    public final DialogFactory.GroupMenuSection owner;

    public MenuBackClickListener(DialogFactory.GroupMenuSection sects, DialogFactory os, String tag_)
    { owner = sects; tag = tag_; }
    @Override
    public void onClick(View v) {
        owner.outer.app.logEvent(tag, "pressed tbMenuBack", Analytics.TYPE_PRESS, R.id.tbMenuBack);
        owner.menuBackButton.setChecked(false);
        owner.collapseIfOpen();
    }
}
