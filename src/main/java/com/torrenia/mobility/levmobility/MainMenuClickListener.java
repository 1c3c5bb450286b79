/*
 * Handles the main menu toggle: it logs the press, closes any open drawers, unchecks the toggle
 * and then opens the main menu drawer.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class MainMenuClickListener implements View.OnClickListener {

    public final String tag;
    public final DialogFactory.GroupMenuSection holder;

    public MainMenuClickListener(DialogFactory.GroupMenuSection holder, DialogFactory owner, String tag) {
        super();
        this.holder = holder;
        this.tag = tag;
    }


    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(tag, "pressed tbMainMenu", Analytics.EVENT_PRESSED, R.id.tbMainMenu);
        // ToggleButtons auto-toggle - so force them back to their previous state when handled
        holder.outer.app.mainActivity.drawerLayout.closeDrawers();
        holder.mainMenuButton.setChecked(false);
        LevActivity_Main main = holder.outer.app.mainActivity;
        // This runs after closeDrawers, so the main menu drawer ends up open; true animates it.
        main.drawerLayout.openDrawer(main.mainMenu, true);
    }


}
