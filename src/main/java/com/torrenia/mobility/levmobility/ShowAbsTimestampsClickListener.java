package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Unchecks the tip toggle and closes the dialog. The menu toggle is then checked and clicked
 * later.
 */
public class ShowAbsTimestampsClickListener implements View.OnClickListener {

  public final TipMenuDialog owner;
  public final String tag;

  @Override
  public void onClick(View v) {
    owner.app.logEvent(tag, "pressed tbShowAbsTimestamps", AppLogger.CATEGORY_PRESS, R.id.tbShowAbsTimestamps);
    owner.absTimestampsToggle.setChecked(false);
    owner.menuHolder.bar.toggle.setHint("tip");
    owner.dialog.dismiss();

    LevActivity_Main main = owner.app.mainActivity;

    main.drawerLayout.openDrawer(main.rightMenu, true);

    owner.app.mainActivity.drawerLayout.invalidate();
    // check the toggle first, then click it once the layout has settled
    // The check runs at 750 ms and the click at 1500 ms, so the click comes 750 ms after the
    // check.
    owner.app.mainActivity.drawerLayout.postDelayed(new Runnable() { @Override public void run(){
      owner.menuHolder.bar.toggle.setChecked(true);
    } }, 750);
    owner.app.mainActivity.drawerLayout.postDelayed(new Runnable() { @Override public void run(){
      owner.menuHolder.bar.toggle.performClick();
    } }, 1500);
  }

  public ShowAbsTimestampsClickListener(TipMenuDialog owner, String tag) {
    this.owner = owner;
    this.tag = tag;
  }
 }
