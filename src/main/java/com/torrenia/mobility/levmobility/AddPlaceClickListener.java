/*
 * Hands the tip menu's add-place action over to the main toolbar: it logs the press, closes the
 * dialog, opens the right drawer, then later checks and clicks the toolbar's add-place button.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class AddPlaceClickListener implements
        View.OnClickListener {
    public final TipMenuDialog host;
    public final String tag;
    @Override
    public void onClick(View clicked) {
        host.app.logEvent(tag, "pressed tbAddPlace",
                Analytics.TIP_MENU,
                R.id.tbAddPlace);
        // The dialog's own toggle is cleared here, while the toolbar button is checked later by
        // the first delayed runnable.
        host.addPlaceToggle.setChecked(false);
        host.menuHolder.toolbar.addPlaceButton.setHint("tip");

        host.dialog.dismiss();

        // Passing true animates the drawer opening; invalidate then asks for the drawer layout to
        // be redrawn.
        host.app.mainActivity.drawerLayout.openDrawer(host.app.mainActivity.rightMenu,true);
        host.app.mainActivity.drawerLayout.invalidate();
        // Both runnables are posted on drawerLayout and run after this handler returns. The button
        // is checked at 750 ms and clicked at 1500 ms, in that order.
        host.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                host.menuHolder.toolbar.addPlaceButton.setChecked(true);
            }
        }, 750);
        host.app.mainActivity.drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                host.menuHolder.toolbar.addPlaceButton.performClick();
            }
        }, 1500);
    }

    public AddPlaceClickListener(TipMenuDialog tipMenuDialog, String tag) {
        this.host = tipMenuDialog;
        this.tag = tag;
    }
}
