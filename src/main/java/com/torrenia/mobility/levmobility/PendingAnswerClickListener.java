package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

/**
 * The pending section's accept and reject toggles: answer this device's pending membership of the
 * page's group on the server, then build the pages again (a rejected group is gone from them).
 */
public class PendingAnswerClickListener implements View.OnClickListener {
    public final DialogFactory.PendingSection holder;
    public final boolean accept;

    public PendingAnswerClickListener(DialogFactory.PendingSection holder, boolean accept) {
        this.holder = holder;
        this.accept = accept;
    }

    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent("MemberIconsGrid.GroupSectionPending: ", accept ? "pressed tbPendingAccept"
                : "pressed tbPendingReject", AppLogger.CONTENT_VIEW_ID, v.getId());
        ((android.widget.ToggleButton) v).setChecked(false);
        PageFragment.GroupInfoTask task = holder.outer.mainScreen.new GroupInfoTask(null);
        task.accept = accept;
        task.execute();
    }
}
