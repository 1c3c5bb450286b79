package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

public class GotoPlaceClickListener2 implements View.OnClickListener {
    public final DialogFactory.ActivityReportRow gotoRow;
    public final String logTag;

    public GotoPlaceClickListener2(DialogFactory.ActivityReportRow gotoRow, DialogFactory host, String logTag) {
        this.gotoRow = gotoRow;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        gotoRow.host.app.logAction(logTag, "pressed tbGotoPlace", Lev_Debug.Analytics.CLICK, R.id.tbGotoPlace);
        ((ToggleButton) v).setChecked(false);
        // When the action is blocked, the sections stay as they are. The toggle has already been
        // unchecked either way.
        if (!gotoRow.host.app.isActionBlocked(gotoRow.host.resources, gotoRow.host.app.currentGroup, false)) {
            gotoRow.host.resetSections();
            gotoRow.host.hideAllSections();
            DialogFactory.PlacesHolder places = gotoRow.host.placesSection;
            // Both flags are set before show(), so the places section opens in goto mode with edit
            // mode off.
            places.gotoMode = true;
            places.editMode = false;
            places.show();
        }
    }
}
