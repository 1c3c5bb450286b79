/*
 * Hides the alert toggle on any tap. Only when the application allows a refresh does it also open
 * the right drawer menu and click the main screen's home button.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class HideAndRefreshClickListener implements View.OnClickListener {
    public final DialogFactory.DeviceItemView holder;

    public HideAndRefreshClickListener(DialogFactory.DeviceItemView holder, DialogFactory panel) {
        this.holder = holder;
    }

    @Override
    public void onClick(View btnConfirmMember) {
        // The toggle is hidden even when a refresh is not allowed.
        holder.alertToggle.setVisibility(View.GONE);
        if (holder.outer.app.isRefreshAllowed()) {
            LevActivity_Main frag = holder.outer.app.mainActivity;
            frag.drawerLayout.openDrawer(frag.rightMenu, true);
            holder.outer.app.mainActivity.homeButton.performClick();
        }
    }
}
