/*
 * Handles the edit toggle in a tip menu dialog. It logs the press, unchecks the toggle and
 * dismisses the dialog. If the menu fragment's group sections hold a current appState item, it
 * then builds an AppHelper for that fragment and item.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class MemberMeEditClickListener implements View.OnClickListener
{
    public final TipMenuDialog owner;

    public final String tag;

    public MemberMeEditClickListener(final TipMenuDialog owner_, String ptag)
    {
        this.owner = owner_;
        this.tag = ptag;
    }

    @Override
    public void onClick(final View view)
    {
        owner.app.logEvent(tag, "pressed tbMemberMeEdit", Analytics.TYPE_PRESS, R.id.tbMemberMeEdit);
        owner.memberMeEditToggle.setChecked(false);
        owner.dialog.dismiss();

        Lev_ThisApplication.GroupItem item = this.owner.menuHolder.fragment.groupSections.appState;
        // With no current item, the click ends after the dismissal.
        if (item != null)
        {
            new AppHelper(this.owner.menuHolder.fragment, item, 0);
        }
    }
}
