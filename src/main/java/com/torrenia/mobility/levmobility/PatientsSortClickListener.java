package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class PatientsSortClickListener implements View.OnClickListener {

    public final String tag;
    public final GroupSections.PatientsSection holder;

    public PatientsSortClickListener(GroupSections.PatientsSection holder, GroupSections owner, String tag) {
        super();
        this.holder = holder;
        this.tag = tag;
    }


    @Override
    public void onClick(View v) {
        holder.groupSections.app.logAction(tag, "pressed tbPatientsSort", Analytics.EVENT_PRESSED, R.id.tbPatientsSort);
        // ToggleButtons auto-toggle - so force them back to their previous state when handled
        holder.sortButton.setChecked(false);
        // Same call as the all-members view style listener, except the last argument is true.
        new PageControls(holder.groupSections.mainScreen, null, null, null,
                holder.groupSections.app.mainActivity, true);
    }
}
