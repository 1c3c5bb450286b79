/*
 * Hands a group-credit press from the tip menu dialog over to the tip button in the main
 * activity's right-hand drawer.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Handles a press on the group-credit toggle. It resets the tip controls and closes the dialog, then
 * checks and clicks the tip button after fixed delays.
 */
public class GroupCreditClickListener implements View.OnClickListener {
    public final TipMenuDialog screen;
    public final String tag;

    public GroupCreditClickListener(TipMenuDialog screen, String tag) {
        this.screen = screen;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        screen.app.logEvent(tag, "pressed tbGroupCredit", AppLogger.EVENT_PRESS, R.id.tbGroupCredit);
        screen.groupCreditToggle.setChecked(false);
        screen.menuHolder.tipSection.tipButton.setHint("tip");
        screen.dialog.dismiss();
        // The right drawer is opened before the delayed steps, so those steps act on the drawer's
        // tip button after the drawer has started opening.
        screen.app.mainActivity.drawerLayout.openDrawer(screen.app.mainActivity.rightMenu, true);
        screen.app.mainActivity.drawerLayout.invalidate();
        // Both callbacks are posted on the drawer layout, so they run on the UI thread. The 750 ms
        // check always lands before the 1500 ms click that follows it.
        screen.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                screen.menuHolder.tipSection.tipButton.setChecked(true);
            }
        }, 750);

        screen.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                screen.menuHolder.tipSection.tipButton.performClick();
            }
        }, 1500);
    }
}
