package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.ActionLog;

/**
 * Logs the press, then stores the tip-menu setting from owner.privateLinkCheck rather than from
 * the clicked view.
 */
public class ShowTipMenuClickListener implements View.OnClickListener {

    public final TrackingPanel owner;
    public final String tag;

    public ShowTipMenuClickListener(TrackingPanel owner, String tag) {

        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {

        owner.app.logUserAction(tag, "pressed cbShowTipMenu", ActionLog.UI_ACTION, R.id.cbShowTipMenu);

        owner.app.tipSettings.setShowTipMenu(
                owner.privateLinkCheck.isChecked()
        );
    }
}
