/*
 * Handles a member section's add-tutor toggle. It logs the press, turns off the main activity's
 * tutor toggle, and resets, clears the hint on, and highlights the add-tutor toggle before closing
 * the section. When the main screen's group sections are not ready, it first stores a pending
 * action and calls reloadSections.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class AddTutorClickListener implements View.OnClickListener
{
    public final DialogFactory.MemberSection owner;
    public final String tag;

    public AddTutorClickListener(DialogFactory.MemberSection mygs, DialogFactory owner_, String tag_)
    {
        this.owner = mygs;
        this.tag = tag_;
    }

    @Override
    public void onClick(View view)
    {
        owner.outer.app.logEvent(tag, "pressed tbAllMembersAddTutor", Analytics.TYPE_PRESS, R.id.tbAllMembersAddTutor);
        owner.outer.app.mainActivity.tutorToggle.setActive(false);

        owner.addTutorToggle.setChecked(false);
        if (!owner.outer.mainScreen.groupSections.isReady())
        {
            owner.outer.mainScreen.pendingAction = -5L;
            owner.outer.mainScreen.reloadSections();
        }

        owner.addTutorToggle.setHint(null);
        owner.outer.app.mainActivity.highlightButton(owner.addTutorToggle);
        owner.closeIfOpen();
    }
}
