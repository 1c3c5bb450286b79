/*
 * Logs a press of the site map toggle as a user action, under the caller's tag and the tbSiteMap
 * id. It then unchecks the dialog's tipToggleR button, which is a different button from the one
 * logged.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class SiteMapToggleListener implements View.OnClickListener {

    public final TipMenuDialog parent;

    public final String logTag;

    public SiteMapToggleListener(TipMenuDialog mad, String logTag) {
        this.parent = mad;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        parent.app.logEvent(logTag,"pressed tbSiteMap",AppLogger.USER_ACTION,R.id.tbSiteMap);
        parent.tipToggleR.setChecked(false);
    }
}
