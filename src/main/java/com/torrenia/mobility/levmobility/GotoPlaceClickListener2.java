/*
 * Handles the go-to-place toggle: logs the press and unchecks it. Unless the app still needs
 * permissions, it resets and hides all sections, then shows the places section in go-to mode.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

public class GotoPlaceClickListener2 implements View.OnClickListener {
    public final DialogFactory.DeviceItemView gotoRow;
    public final String logTag;

    public GotoPlaceClickListener2(DialogFactory.DeviceItemView gotoRow, DialogFactory host, String logTag) {
        this.gotoRow = gotoRow;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        gotoRow.outer.app.logEvent(logTag, "pressed tbGotoPlace", Analytics.CLICK, R.id.tbGotoPlace);
        ((ToggleButton) v).setChecked(false);
        if (!gotoRow.outer.app.needsPermissions(gotoRow.outer.resources, gotoRow.outer.app.currentActivity, false)) {
            gotoRow.outer.resetSections();
            gotoRow.outer.hideAllSections();
            DialogFactory.PlacesSection places = gotoRow.outer.placesSection;
            // Both mode flags are set before `show`, so the section opens in go-to mode and not
            // edit mode.
            places.gotoMode = true;
            places.editMode = false;
            places.show();
        }
    }
}
