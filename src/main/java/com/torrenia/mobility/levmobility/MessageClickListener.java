/*
 * Opens a NewMessageDialog for the selected member from a device row's message toggle. The tap is
 * logged and the toggle unchecked first. If no member is selected, or the selected member has no
 * memberRecord, nothing further happens.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class MessageClickListener implements View.OnClickListener {

    public final DialogFactory.DeviceItemView holder;
    public final String tag;

    @Override
    public void onClick(View v) {
        //Show new message dialog
        holder.outer.app.logEvent(tag, "pressed tbMessage", AppLogger.CATEGORY_UI, R.id.tbMessage);
        holder.messageToggle.setChecked(false);
        if ((holder.outer.selectedMember == null) || (holder.outer.selectedMember.memberRecord==null)) {
            return;
        }
        new NewMessageDialog(holder.outer.mainScreen, holder.outer.selectedMember, null, null);
    }

    public MessageClickListener(DialogFactory.DeviceItemView holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

}
