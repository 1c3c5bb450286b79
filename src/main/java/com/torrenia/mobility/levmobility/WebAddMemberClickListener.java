/*
 * Looks up the main screen's group in the database group store and builds tracking data from that
 * entry. It passes this data to AppHelper together with the value 3, the same value
 * EditWebClickListener uses.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;
import com.torrenia.mobility.levmobility.TaskData.GroupStore;

public class WebAddMemberClickListener implements View.OnClickListener {
    public final DialogFactory.WebSection holder;
    public final String logTag;

    public WebAddMemberClickListener(DialogFactory.WebSection holder, DialogFactory panel, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View tbOpenAppLauncher) {
        holder.outer.app.logEvent(logTag, "pressed tbWebAddMember", AppLogger.LOG_UI, R.id.tbWebAddMember);
        // The button is unchecked at once, so it acts as a push button.
        holder.addMemberButton.setChecked(false);
        GroupStore.GroupMember parentItem = holder.outer.app.database.groupStore.findGroup(holder.outer.mainScreen.group.id);
        new AppHelper(holder.outer.mainScreen, holder.outer.createTrackingData(parentItem), 3);
    }
}
