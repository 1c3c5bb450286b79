package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class GroupInvitesClickListener implements View.OnClickListener {
    public final DialogFactory.GroupInvitesSection holder;
    public final String logTag;

    public GroupInvitesClickListener(DialogFactory.GroupInvitesSection holder, DialogFactory factory, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        try {
            // The detail view's visibility decides the action. A visible section collapses to the
            // default layout; a hidden one is expanded.
            boolean isShowing = holder.detail.getVisibility() == View.VISIBLE;
            holder.factory.app.logAction(logTag, "pressed llGroupSectionInvites" + (isShowing ? " HIDE" : " SHOW"), AppLogger.CONTENT_VIEW_ID, R.id.llGroupSectionInvites);

            if (isShowing) {
                if (holder.factory.app.config.verboseLog) holder.factory.app.logAction(logTag, "renderSectionsDefault " + "via " + "llGroupSectionInvites HIDE", AppLogger.CONTENT_VIEW_ID, R.id.llGroupSectionInvites);
                holder.factory.renderDefaultSections();
            } else {
                // Reset and hide every section before expanding, so only this section ends up
                // open.
                holder.factory.resetSections();
                holder.factory.hideAllSections();
                holder.expand();
            }
        } catch (Exception e) {
            holder.factory.app.logException(logTag, e, null);
        }
    }
}
