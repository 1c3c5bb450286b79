/*
 * Handles the web sort toggle. It logs the press under the caller's tag, unchecks the section's
 * sort button, and builds page controls for the main screen and main activity.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class WebSortToggleListener implements View.OnClickListener {

    public final DialogFactory.WebSection parent;

    public final String logTag;

    public WebSortToggleListener(DialogFactory.WebSection root, DialogFactory factory, String logTag) {
        this.parent = root;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        parent.outer.app.logEvent(logTag,"pressed tbWebSort",AppLogger.USER_ACTION,R.id.tbWebSort);
        parent.sortButton.setChecked(false);
        // Constructed only for its side effects; the three middle arguments are null, the last is
        // true, and no reference is kept.
        new PageControls(parent.outer.mainScreen,null,null,null,parent.outer.app.mainActivity,true);
    }
}
