/*
 * Toggles the group invites section. A press while its detail view is visible restores the default
 * section layout. A press while it is hidden first resets and hides every section, then expands
 * only the invites section.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class GroupInvitesClickListener implements View.OnClickListener {
    public final DialogFactory.InvitesSection holder;
    public final String logTag;

    public GroupInvitesClickListener(DialogFactory.InvitesSection holder, DialogFactory factory, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        try {
            boolean isShowing = holder.detail.getVisibility() == View.VISIBLE;
            // The logged text ends in HIDE or SHOW, chosen from the visibility read just before,
            // so the log names the action about to happen.
            holder.outer.app.logEvent(logTag, "pressed llGroupSectionInvites" + (isShowing ? " HIDE" : " SHOW"), AppLogger.CONTENT_VIEW_ID, R.id.llGroupSectionInvites);

            if (isShowing) {
                if (holder.outer.app.config.verboseLog) holder.outer.app.logEvent(logTag, "renderSectionsDefault " + "via " + "llGroupSectionInvites HIDE", AppLogger.CONTENT_VIEW_ID, R.id.llGroupSectionInvites);
                holder.outer.renderDefaultSections();
            } else {
                holder.outer.resetSections();
                holder.outer.hideAllSections();
                holder.expand();
            }
        } catch (Exception e) {
            // A failure in any of the section calls is logged under the tag instead of leaving the
            // click handler.
            holder.outer.app.logError(logTag, e, null);
        }
    }
}
