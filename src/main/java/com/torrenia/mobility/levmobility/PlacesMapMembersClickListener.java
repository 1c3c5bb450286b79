package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Unchecks the pressed toggle and builds a CursorListAdapter over owner.places. A failure while
 * building it is logged, not thrown.
 */
public class PlacesMapMembersClickListener implements View.OnClickListener {
    public final DialogFactory.PlacesHolder owner;
    public final String tag;

    public void onClick(View view) {
        owner.factory.app.logEvent(tag, "pressed tbPlacesMapMembers", AppLogger.CATEGORY_UI, R.id.tbPlacesMapMembers);
        ((ToggleButton)view).setChecked(false);
        CursorListAdapter clad;
        try {
            clad = new CursorListAdapter(owner.places, owner.factory.app.mainActivity, true, false, false, false);
        }
        catch (Exception e) {
            owner.factory.app.logException(tag, e, null);
        }
    }

    public PlacesMapMembersClickListener(DialogFactory.PlacesHolder owner, DialogFactory factory, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

}
