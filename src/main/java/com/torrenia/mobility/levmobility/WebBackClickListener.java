/*
 * Unchecks the web back button. Only when the web section is expanded does it restore the default
 * section layout; on a collapsed section the tap is just logged.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class WebBackClickListener implements View.OnClickListener {
    public final DialogFactory.WebSection holder;
    public final String logTag;

    public WebBackClickListener(DialogFactory.WebSection holder, DialogFactory panel, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View tbOpenAppLauncher) {
        holder.outer.app.logEvent(logTag, "pressed tbWebBack", AppLogger.LOG_UI, R.id.tbWebBack);
        holder.backButton.setChecked(false);
        if (holder.expanded)
            holder.outer.renderDefaultSections();
    }
}
