package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Back press in the members section. The toggle is unchecked on every press, and the default
 * sections are drawn again only when the section is open.
 */
public class AllMembersBackClickListener implements View.OnClickListener {
    public final DialogFactory.MemberSection holder;
    public final String tag;

    public AllMembersBackClickListener(DialogFactory.MemberSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(tag, "pressed tbAllmembersBack", AppLogger.EVENT_PRESS, R.id.tbAllmembersBack);
        holder.backToggle.setChecked(false);
        holder.closeIfOpen();
    }
}
