package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class LinkToPrivateClickListener implements View.OnClickListener {

    public final String tag;
    public final GroupSections.GroupLinksSection holder;

    public LinkToPrivateClickListener(GroupSections.GroupLinksSection holder, GroupSections owner, String tag) {
        super();
        this.holder = holder;
        this.tag = tag;
    }


    @Override
    public void onClick(View v) {
        holder.groupSections.app.logAction(tag, "pressed tbLinkToPrivate", Analytics.EVENT_PRESSED, R.id.tbLinkToPrivate);
        // ToggleButtons auto-toggle - so force them back to their previous state when handled
        holder.linkPrivateButton.setChecked(false);
        // This log tag names MemberIconsGrid, not this listener.
        String functionTag = String.format(holder.groupSections.app.locale, "%s.LinkToPrivate: ", "MemberIconsGrid");
        LevActivity_Main main = holder.groupSections.app.mainActivity;
        // Without a main activity, the click only logs and resets the toggle.
        if (main == null)
            return;
        try {
            if (main.isReadyForDialog()) {
                // The dialog is created only when the activity is ready for one. The instance is
                // not kept here.
                PrivateLinkDialog privateLinkDialog = new PrivateLinkDialog();
            }
        } catch (Exception e) {
            holder.groupSections.app.logException(functionTag, e, null);
        }

    }


}
