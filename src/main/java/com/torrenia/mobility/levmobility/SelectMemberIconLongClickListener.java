/*
 * Long-pressing a member icon logs the press and asks the main screen to show options for the
 * member fixed at construction.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

public class SelectMemberIconLongClickListener implements View.OnLongClickListener {
    public final DialogFactory host;
    public final String logTag;
    public final Lev_ThisApplication.GroupItem member;

    public SelectMemberIconLongClickListener(DialogFactory host, String logTag, Lev_ThisApplication.GroupItem member) {
        this.host = host;
        this.logTag = logTag;
        this.member = member;
    }

    @Override
    public boolean onLongClick(View v) {
        host.app.logEvent(logTag, "long pressed llSelectMemberIcon", Analytics.CLICK, R.id.llSelectMemberIcon);

        host.mainScreen.showMemberOptions(member);

        // Returning true consumes the long press, so no click follows on release.
        return true;
    }
}
