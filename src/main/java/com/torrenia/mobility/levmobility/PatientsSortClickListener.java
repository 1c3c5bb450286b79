/*
 * Handles the patients sort toggle: it logs the press, unchecks the toggle and builds a
 * PageControls over the main screen, passing true as the last argument.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class PatientsSortClickListener implements View.OnClickListener {

    public final String tag;
    public final DialogFactory.PatientsSection holder;

    public PatientsSortClickListener(DialogFactory.PatientsSection holder, DialogFactory owner, String tag) {
        super();
        this.holder = holder;
        this.tag = tag;
    }


    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(tag, "pressed tbPatientsSort", Analytics.EVENT_PRESSED, R.id.tbPatientsSort);
        // ToggleButtons auto-toggle - so force them back to their previous state when handled
        holder.sortButton.setChecked(false);
        // All the work is in the constructor; the handler keeps no reference to the instance.
        new PageControls(holder.outer.mainScreen, null, null, null,
                holder.outer.app.mainActivity, true);
    }
}
