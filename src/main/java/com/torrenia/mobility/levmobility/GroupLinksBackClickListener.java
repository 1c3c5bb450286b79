/*
 * Back toggle for the group links section: it logs the press and unchecks the toggle so it acts as
 * a one-shot button, then restores the default sections only if the links section is expanded.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class GroupLinksBackClickListener  implements View.OnClickListener {
    public final DialogFactory.GroupLinksSection holder;
    public final String tag;

    public GroupLinksBackClickListener(DialogFactory.GroupLinksSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }
    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(tag, "pressed tbGroupLinksBack", AppLogger.EVENT_PRESS, R.id.tbGroupLinksBack);
        holder.linksBackButton.setChecked(false);
        if (holder.expanded) {
            holder.outer.renderDefaultSections();
        }
    }
}
