package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class AddMemberTabClickListener implements View.OnClickListener {
  public final GroupSections.GroupMenuSection owner;
  public final String logTag;

  public AddMemberTabClickListener(GroupSections.GroupMenuSection owner, GroupSections groupSections, String logTag) {
    this.owner = owner;
    this.logTag = logTag;
  }

  @Override
  public void onClick(View view) {
    owner.groupSections.app.logEvent(logTag,"pressed tbAddMember",
        Analytics.PRESS_EVENT,R.id.tbAddMember
    );
    // Unchecked so the button does not stay pressed.
    owner.addMemberButton.setChecked(false);

    Lev_ThisApplication.GroupItem tagData1 = null;
    Lev_ThisApplication.GroupItem tagData2 = null;

    tagData1 = owner.groupSections.appState;
    // Looks up the group member for the current session's user.
    TaskData.GroupStore.GroupMember
        user
        = owner.groupSections.app.dataStore.groupStore.findMember(owner.groupSections.mainScreen.session.userId);

    tagData2 = owner.groupSections.createTrackingData(user);
    // Only constructing the helper matters here. This path passes 1, while the contacts section's
    // add button passes 2.
    AppHelper helper = new AppHelper(owner.groupSections.mainScreen, tagData2, 1);
  }
}
