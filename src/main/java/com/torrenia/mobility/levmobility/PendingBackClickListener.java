package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class PendingBackClickListener implements View.OnClickListener {
    public final DialogFactory.IdleHolder holder;
    public final String logTag;

    public PendingBackClickListener(DialogFactory.IdleHolder holder, DialogFactory factory, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        holder.factory.app.logAction(logTag, "pressed tbPendingBack", AppLogger.CONTENT_VIEW_ID, R.id.tbPendingBack);
        // Cleared so the toggle does not stay pressed. Verbose logging happens only when the
        // config flag is on.
        holder.backButton.setChecked(false);
        if (holder.factory.app.config.verboseLog) holder.factory.app.logAction(logTag, "renderSectionsDefault " + "via " + "tbPendingBack", AppLogger.CONTENT_VIEW_ID, R.id.tbPendingBack);
        holder.factory.renderDefaultSections();
    }
}
