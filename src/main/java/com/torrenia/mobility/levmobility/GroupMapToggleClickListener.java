/*
 * Sends the user from the tip menu to the map toggle in the right drawer. It logs the press,
 * unchecks its own toggle, sets the map toggle's hint to "tip", closes the tip dialog and opens
 * the drawer. Two runnables posted on the drawer layout then check the map toggle after 750 ms and
 * click it after 1500 ms.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class GroupMapToggleClickListener implements View.OnClickListener {
    public final String logTag;
    public final TipMenuDialog parent;

    public GroupMapToggleClickListener(TipMenuDialog parent, String logTag) {
        this.parent= parent;
        this.logTag = logTag; }

    @Override
    public void onClick(View v) {
        parent.app.logEvent(logTag, "pressed tbGroupMap", parent.app.CLICK_CATEGORY, R.id.tbGroupMap);

        parent.groupMapToggle.setChecked(false);
        parent.menuHolder.mapTip.mapToggle.setHint("tip");
        parent.dialog.dismiss();

        LevActivity_Main mainActivity= parent.app.mainActivity;
        mainActivity.drawerLayout.openDrawer(mainActivity.rightMenu, true);
        parent.app.mainActivity.drawerLayout.invalidate();
        // Both runnables run on the drawer layout's UI thread, and the shorter delay queues the
        // check ahead of the click.
        parent.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override public void run() {
                parent.menuHolder.mapTip.mapToggle.setChecked(true); }}, 750);

        parent.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override public void run() {
                parent.menuHolder.mapTip.mapToggle.performClick(); }}, 1500);}
}
