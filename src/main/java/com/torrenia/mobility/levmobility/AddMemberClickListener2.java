/*
 * Handles a press on the contacts section's add-member button. It logs the press, unchecks the
 * toggle so it does not stay checked, looks up the group member record for the current session's
 * user id, builds tracking data from that record and passes the data to a new AppHelper with the
 * value 2.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class AddMemberClickListener2 implements View.OnClickListener {
  public final DialogFactory.ContactsSection owner;
  public final String logTag;

  public AddMemberClickListener2(DialogFactory.ContactsSection owner, DialogFactory groupSections, String logTag) {
    this.owner = owner;
    this.logTag = logTag;

  }

  @Override
  public void onClick(View view) {
    owner.outer.app.logEvent(logTag,"pressed tbContactsAddMember",
        Analytics.PRESS_EVENT,R.id.tbContactsAddMember
    );
    // The toggle is reset before any lookup, so it ends up unchecked even if a later step throws.
    owner.addMemberButton.setChecked(false);

    Lev_ThisApplication.GroupItem tagData1 = null;
    Lev_ThisApplication.GroupItem tagData2 = null;

    tagData1 = owner.outer.appState;
    TaskData.GroupStore.GroupMember
        user
        = owner.outer.app.database.groupStore.findMember(
        owner.outer.mainScreen.session.userId);

    tagData2 = owner.outer.createTrackingData(user);

    AppHelper helper = new AppHelper(owner.outer.mainScreen, tagData2, 2);

  }
}
