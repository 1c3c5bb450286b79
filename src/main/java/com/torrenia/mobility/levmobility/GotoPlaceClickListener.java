/*
 * Handles the go-to-place entry of the tip menu. It logs the press, sets the panel's hint field
 * and closes the dialog. It then opens the right-hand drawer and, in two delayed steps, checks and
 * clicks that hint field.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class GotoPlaceClickListener implements View.OnClickListener {

    public final TipMenuDialog host;
    public final String logTag;

    public GotoPlaceClickListener(TipMenuDialog dialog, String logTagParam) { host = dialog; logTag = logTagParam; }

    @Override
    public void onClick(View v) {

        host.app.logEvent(logTag, "pressed tbGotoPlace", AppLogger.clickCategory, R.id.tbGotoPlace);

        host.gotoPlaceToggle.setChecked(false);

        host.menuHolder.panel.hintField.setHint("tip");
        host.dialog.dismiss();

        LevActivity_Main mainActivity = host.app.mainActivity;
        mainActivity.drawerLayout.openDrawer(mainActivity.rightMenu, true);
        host.app.mainActivity.drawerLayout.invalidate();

        // The field is checked 750 ms and clicked 1500 ms after the drawer starts opening, so the
        // check always comes before the click.
        host.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                host.menuHolder.panel.hintField.setChecked(true);
            }}, 750);

        host.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                host.menuHolder.panel.hintField.performClick();
            }}, 1500);
    }
}
