/*
 * Long-pressing the registration title row logs the press, hides that row and shows the outer
 * activity's advanced panel.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

public class RegistrationTitleLongClickListener implements View.OnLongClickListener {
    public final LevActivity_Start.RegistrationPanel registrationRow;
    public final String logTag;

    public RegistrationTitleLongClickListener(LevActivity_Start.RegistrationPanel registrationRow,
                                              LevActivity_Start host, String logTag) {
        this.registrationRow = registrationRow;
        this.logTag = logTag;
    }

    @Override
    public boolean onLongClick(View v) {
        registrationRow.app.logEvent(logTag, "long pressed llRegistrationTitleRow", Analytics.CLICK, R.id.llRegistrationTitleRow);
        registrationRow.titleRow.setVisibility(View.GONE);
        registrationRow.outer.advancedPanel.setVisibility(View.VISIBLE);
        // Returning true consumes the long press, so no ordinary click follows on release.
        return true; // consumed
    }
}
