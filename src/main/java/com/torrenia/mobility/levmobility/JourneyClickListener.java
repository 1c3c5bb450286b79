package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

/**
 * Shows the panel, then reopens the tip by checking its toggle and clicking it after fixed delays.
 */
public class JourneyClickListener implements View.OnClickListener {

    public final TipMenuDialog owner;
    public final String tag;

    @Override
    public void onClick(View v) {
        owner.app.logEvent(tag, "pressed tbJourney", AppLogger.CATEGORY_UI, R.id.tbJourney);
        owner.journeyToggle.setChecked(false);
        owner.menuHolder.tipRow.tipToggle.setHint("tip");

        // The dialog is closed before the panel is shown.
        owner.dialog.dismiss();

        // Both posted steps are timed from this click. The check runs at 750 ms and the click at
        // 1500 ms, 750 ms apart on the UI thread.
        owner.app.mainActivity.drawerLayout.openDrawer(owner.app.mainActivity.rightMenu, true);
        //Invalidate view to make sure the panel is re-rendered
        owner.app.mainActivity.drawerLayout.invalidate();
        // Check the tip toggle after a short delay
        owner.app.mainActivity.drawerLayout.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    owner.menuHolder.tipRow.tipToggle.setChecked(true);
                }
            }, 750);

        // Then click it
        owner.app.mainActivity.drawerLayout.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // performClick on a ToggleButton toggles it first, so this flips the state
                        // set at 750 ms before its listener runs.
                        owner.menuHolder.tipRow.tipToggle.performClick();
                    }
                }, 1500);

    }

    public JourneyClickListener(TipMenuDialog owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

}
