/*
 * Handles the back toggle of the pending section: logs the press, unchecks the toggle and returns
 * the screen to its default section layout. A second log entry is written when verbose logging is
 * on.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class PendingBackClickListener implements View.OnClickListener {
    public final DialogFactory.PendingSection holder;
    public final String logTag;

    public PendingBackClickListener(DialogFactory.PendingSection holder, DialogFactory factory, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(logTag, "pressed tbPendingBack", AppLogger.CONTENT_VIEW_ID, R.id.tbPendingBack);
        // Unchecking here keeps the toggle from staying in its pressed state after the tap.
        holder.backButton.setChecked(false);
        if (holder.outer.app.config.verboseLog) holder.outer.app.logEvent(logTag, "renderSectionsDefault " + "via " + "tbPendingBack", AppLogger.CONTENT_VIEW_ID, R.id.tbPendingBack);
        holder.outer.renderDefaultSections();
    }
}
