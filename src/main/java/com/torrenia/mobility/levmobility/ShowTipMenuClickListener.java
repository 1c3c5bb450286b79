package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Logs the press, then stores the tip-menu setting from owner.showTipMenuCheck rather than from
 * the clicked view.
 */
public class ShowTipMenuClickListener implements View.OnClickListener {

    public final TipMenuDialog owner;
    public final String tag;

    public ShowTipMenuClickListener(TipMenuDialog owner, String tag) {

        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {

        owner.app.logEvent(tag, "pressed cbShowTipMenu", AppLogger.UI_ACTION, R.id.cbShowTipMenu);

        owner.app.tmm.setShowTipMenu(
                owner.showTipMenuCheck.isChecked()
        );
    }
}
