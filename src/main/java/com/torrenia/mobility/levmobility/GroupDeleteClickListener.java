package com.torrenia.mobility.levmobility;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Delete-group press. Only the owner gets a confirmation dialog. Everyone else sees a snackbar.
 */
public class GroupDeleteClickListener implements View.OnClickListener {
    public final GroupSections.GroupMenuSection holder;
    public final String tag;

    public GroupDeleteClickListener(GroupSections.GroupMenuSection holder, GroupSections owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        holder.owner.app.logPress(tag, "pressed tbGroupDelete", AppLogger.EVENT_PRESS, R.id.tbGroupDelete);
        Snackbar snackbar;

        holder.owner.app.mainActivity.drawerLayout.c(false);
        holder.deleteButton.setChecked(false);
        if (holder.owner.mainScreen.pageState.isOwner) {
            // An owner of an active group with other members must remove them first. activeUntil
            // equal to now still counts as active.
            if (
                    (holder.owner.mainScreen.pageState.memberCount > 1)
                            && (holder.owner.mainScreen.pageState.group.activeUntil >= holder.owner.clock.now())
            ) {
                String msg = holder.owner.resources.getString(
                        holder.owner.app.showUsers
                                ? R.string.yesno_delete_other_realusers_first
                                : R.string.yesno_delete_other_realmembers_first
                );
                snackbar = Snackbar.make(holder.owner.app.mainActivity.rootView, msg, Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.l();
                // The sections are reset and hidden, then the home section is refreshed, before
                // home is reopened below.
                holder.owner.resetSections();
                holder.owner.hideAllSections();
                holder.owner.homeSection.refresh();
                if (!holder.owner.app.autoOpenDisabled) {
                    // Posted so the home toggle is clicked after the current UI pass. The activity
                    // may be gone by then, hence the null check.
                    holder.owner.app.mainActivity.rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.owner.app.mainActivity == null) return;
                            try {
                                // performClick flips a toggle, so it is only clicked when it is
                                // unchecked.
                                if (!holder.owner.mainScreen.sections.homeSection.toggle.isChecked()) {
                                    holder.owner.mainScreen.sections.homeSection.toggle.performClick();
                                }
                            } catch (Exception ex) {
                                holder.owner.app.logException(tag + "vroot.post.run: ", ex, null);
                            }
                        }
                    });
                }
            } else {
                Lev_ThisApplication app = holder.owner.app;
                // Example: group 12 named "Hikers" gives "12 : Hikers".
                String longDescription = String.format(
                        app.locale,
                        "%d : %s",
                        holder.owner.mainScreen.pageState.groupNumber,
                        holder.owner.mainScreen.pageState.groupName);
                // A sole member or an expired group goes straight to confirmation. The delete
                // button runs fetchGroupInfo.
                new YesNoCancelDialog(
                        holder.owner.resources.getString(R.string.yesno_delete_this_group)
                        , null
                        , holder.owner.mainScreen.pageState.groupIcon
                        , longDescription
                        , holder.owner.resources.getString(R.string.btn_delete)
                        , null
                        , holder.owner.resources.getString(R.string.btn_cancel)
                        , holder.fetchGroupInfo
                        , null
                        , null
                        , holder.owner.app.mainActivity
                        ,null
                );
            }
        } else {
            String msg = holder.owner.resources.getString(R.string.toast_only_group_owner_can_delete_group);
            snackbar = Snackbar.make(holder.owner.app.mainActivity.rootView, msg, Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.l();
        }
        // Runs on every path so the delete toggle never stays checked or hinted.
        holder.deleteButton.setHint(null);
        holder.owner.app.mainActivity.resetToggle(holder.deleteButton);
    }
}
