package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class MainMenuClickListener implements View.OnClickListener {

    public final String tag;
    public final GroupSections.GroupMenuSection holder;

    public MainMenuClickListener(GroupSections.GroupMenuSection holder, GroupSections owner, String tag) {
        super();
        this.holder = holder;
        this.tag = tag;
    }


    @Override
    public void onClick(View v) {
        holder.groupSections.app.logAction(tag, "pressed tbMainMenu", Analytics.EVENT_PRESSED, R.id.tbMainMenu);
        // ToggleButtons auto-toggle - so force them back to their previous state when handled
        holder.groupSections.app.mainActivity.sideMenu.hide(false);
        holder.mainMenuButton.setChecked(false);
        LevActivity_Main main = holder.groupSections.app.mainActivity;
        main.sideMenu.show(main.mainMenuView, true);
    }


}
