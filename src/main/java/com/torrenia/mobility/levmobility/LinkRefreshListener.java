package com.torrenia.mobility.levmobility;

import android.view.View;

import common.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class LinkRefreshListener implements View.OnClickListener {
    public final GroupLinksSection holder;
    public final String logTag;

    public LinkRefreshListener(GroupLinksSection groupLinksSection, GroupSections groupSections, String str) {
        this.holder = groupLinksSection;
        this.logTag = str;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.holder.groupSections.app.logPress(this.logTag, "pressed tbLinkRefresh", AppLogger.TYPE_PRESS, R.id.tbLinkRefresh);
        // The automatic refresher is turned off and the button unchecked before the refresh task
        // runs directly on this thread. Afterwards the hint is cleared and the toggle restyled.
        this.holder.groupSections.app.mainActivity.linkRefresher.setActive(false);
        this.holder.linkRefreshButton.setChecked(false);
        this.holder.groupSections.app.mainActivity.linkRefreshTask.run();
        this.holder.linkRefreshButton.setHint(null);
        this.holder.groupSections.app.mainActivity.updateToggleState(this.holder.linkRefreshButton);
    }
}
