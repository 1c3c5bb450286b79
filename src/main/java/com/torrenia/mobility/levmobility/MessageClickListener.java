package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class MessageClickListener implements View.OnClickListener {

    public final GroupSections.DeviceItemView holder;
    public final String tag;

    @Override
    public void onClick(View v) {
        //Show new message dialog
        holder.owner.app.log(tag, "pressed tbMessage", AppLogger.CATEGORY_UI, R.id.tbMessage);
        holder.messageToggle.setChecked(false);
        // No dialog opens without a selected member that has a record. The toggle is reset either
        // way.
        if ((holder.owner.selectedMember == null) || (holder.owner.selectedMember.memberRecord==null)) {
            return;
        }
        // The dialog targets the owner's selected member, not a member taken from this row.
        new NewMessageDialog(holder.owner.mainScreen, holder.owner.selectedMember, null, null);
    }

    public MessageClickListener(GroupSections.DeviceItemView holder, GroupSections owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

}
