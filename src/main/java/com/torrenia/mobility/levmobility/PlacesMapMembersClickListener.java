package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Unchecks the pressed toggle and opens the member picker in map mode. A failure while
 * building it is logged, not thrown.
 */
public class PlacesMapMembersClickListener implements View.OnClickListener {
    public final DialogFactory.PlacesSection owner;
    public final String tag;

    public void onClick(View view) {
        owner.outer.app.logEvent(tag, "pressed tbPlacesMapMembers", AppLogger.CATEGORY_UI, R.id.tbPlacesMapMembers);
        ((ToggleButton)view).setChecked(false);
        SelectMemberDialog clad;
        try {
            clad = new SelectMemberDialog(owner.activity, owner.outer.app.mainActivity, true, false, false, false);
        }
        catch (Exception e) {
            owner.outer.app.logError(tag, e, null);
        }
    }

    public PlacesMapMembersClickListener(DialogFactory.PlacesSection owner, DialogFactory factory, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

}
