package com.torrenia.mobility.levmobility;

import android.view.View;

public class UncheckOnClickListener implements
        View.OnClickListener {

    public final GroupSections.CheckBoxOwner holder;

    public UncheckOnClickListener(GroupSections.CheckBoxOwner member, GroupSections groupSections) {
        this.holder = member;
    }

    /**
     * Every click unchecks the holder's filter tasks button, whatever view was clicked.
     */
    @Override
    public void onClick(View clicked) {
        holder.filterTasksButton.setChecked(false);
    }
}
