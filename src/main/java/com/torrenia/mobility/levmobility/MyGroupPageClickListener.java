/*
 * Handles a press on the My Group Page toggle in the tip menu dialog. It logs the press, forces
 * the toggle on, shows or hides the tip section from that state and switches the main activity to
 * page 0.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class MyGroupPageClickListener implements View.OnClickListener {

  public final TipMenuDialog owner;
  public final String logTag;

  public MyGroupPageClickListener(TipMenuDialog owner, String logTag) {
    this.owner = owner;
    this.logTag = logTag;
  }

  @Override
  public void onClick(View view) {
    owner.app.logEvent(logTag,"pressed tbMyGroupPage",
        Analytics.PRESS_EVENT,R.id.tbMyGroupPage
    );
    owner.myGroupPageToggle.setChecked(true);
    // The toggle was just set on, so this always makes the tip section visible.
    owner.tipSection.setVisibility(owner.myGroupPageToggle.isChecked() ? View.VISIBLE : View.GONE);
    owner.app.mainActivity.showPage(0);
  }
}
