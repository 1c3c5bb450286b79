/*
 * Handles a press on the activity-report toggle. It logs the press and unchecks the toggle so it
 * behaves like a momentary button. It then opens an ActivityReportDialog on the main screen, but
 * only when the shared app state holds a current member.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class ActivityReportClickListener implements View.OnClickListener {
    public final DialogFactory.DeviceItemView row;
    public final String logTag;

    public ActivityReportClickListener(DialogFactory.DeviceItemView activityReportRow, DialogFactory factory, String logTag) {
        this.row = activityReportRow;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        row.outer.app.logEvent(logTag, "pressed tbActivityReport", AppLogger.CONTENT_VIEW_ID, R.id.tbActivityReport);
        ToggleButton button = (ToggleButton) v;
        button.setChecked(false);
        Lev_ThisApplication.GroupItem session = row.outer.appState;
        // With no app state or no member the press is still logged, but no dialog opens.
        if (session == null || session.member == null) {
            return;
        }
        new ActivityReportDialog(row.outer.mainScreen, session);
    }
}
