/*
 * Handles a click on a device item's edit-me toggle. It logs the press and unchecks the item's
 * lock toggle. It then runs the item's edit action only when the app state and its member are both
 * present; otherwise nothing more happens.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

// ^ tbEditMe
public class EditMeClickListener implements View.OnClickListener {

    public final String logTag;
    public final DialogFactory.DeviceItemView item;

    public EditMeClickListener(
        DialogFactory.DeviceItemView item,
        DialogFactory parent,
        String logTag) {

        this.item = item;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {

        item.outer.app.logEvent(logTag, "pressed tbEditMe", Analytics.UI_ACTION.CLICK, R.id.tbEditMe);
        item.lockToggle.setChecked(false);
        if ((item.outer.appState != null) && (item.outer.appState.member != null))
            item.editMeAction.run();
    }
}
