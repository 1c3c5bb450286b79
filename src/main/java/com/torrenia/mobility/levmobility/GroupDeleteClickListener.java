/*
 * Handles a press on the group-delete toggle: it closes the drawers, resets the toggle, then uses
 * the page state to decide whether deletion may be offered. An owner whose group still has other
 * members and is still active gets a snackbar asking them to remove the others first, and the
 * sections return to the home view. Any other owner gets a confirmation MessageDialog, and a
 * non-owner gets a snackbar saying only the owner can delete.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class GroupDeleteClickListener implements View.OnClickListener {
    public final DialogFactory.GroupMenuSection holder;
    public final String tag;

    public GroupDeleteClickListener(DialogFactory.GroupMenuSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(tag, "pressed tbGroupDelete", AppLogger.EVENT_PRESS, R.id.tbGroupDelete);
        Snackbar snackbar;

        holder.outer.app.mainActivity.drawerLayout.closeDrawers();
        holder.deleteButton.setChecked(false);
        // Example: an owner with memberCount 3 and activeUntil at or after now sees the snackbar.
        // With memberCount 1, or an activeUntil already past, the confirmation dialog is shown
        // instead.
        if (holder.outer.mainScreen.pageState.isOwner) {
            if (
                    (holder.outer.mainScreen.pageState.memberCount > 1)
                            && (holder.outer.mainScreen.pageState.group.activeUntil >= holder.outer.clock.now())
            ) {
                // The message wording follows app.showUsers, which picks either the users or the
                // members variant.
                String msg = holder.outer.resources.getString(
                        holder.outer.app.showUsers
                                ? R.string.yesno_delete_other_realusers_first
                                : R.string.yesno_delete_other_realmembers_first
                );
                snackbar = Snackbar.make(holder.outer.app.mainActivity.rootView, msg, Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();
                // After the snackbar, the sections are reset and hidden and the home section is
                // refreshed, so the menu returns to its home state.
                holder.outer.resetSections();
                holder.outer.hideAllSections();
                holder.outer.homeSection.refresh();
                if (!holder.outer.app.autoOpenDisabled) {
                    // Posted to run after the current UI work. The runnable rechecks mainActivity
                    // because the activity may be gone by then. It clicks the home toggle only
                    // when that toggle is unchecked, so a checked toggle is not switched back off.
                    holder.outer.app.mainActivity.rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.outer.app.mainActivity == null) return;
                            try {
                                if (!holder.outer.mainScreen.groupSections.homeSection.toggle.isChecked()) {
                                    holder.outer.mainScreen.groupSections.homeSection.toggle.performClick();
                                }
                            } catch (Exception ex) {
                                holder.outer.app.logError(tag + "vroot.post.run: ", ex, null);
                            }
                        }
                    });
                }
            } else {
                Lev_ThisApplication app = holder.outer.app;
                // Description line such as "12 : Hiking", built from the group number and name
                // using the app's locale.
                String longDescription = String.format(
                        app.locale,
                        "%d : %s",
                        holder.outer.mainScreen.pageState.groupNumber,
                        holder.outer.mainScreen.pageState.groupName);
                // The group's icon, the description, and the delete and cancel labels are passed
                // together with holder.fetchGroupInfo. The constructed object is not kept.
                new MessageDialog(
                        holder.outer.resources.getString(R.string.yesno_delete_this_group)
                        , null
                        , holder.outer.mainScreen.pageState.groupIcon
                        , longDescription
                        , holder.outer.resources.getString(R.string.btn_delete)
                        , null
                        , holder.outer.resources.getString(R.string.btn_cancel)
                        , holder.fetchGroupInfo
                        , null
                        , null
                        , holder.outer.app.mainActivity
                        ,null
                );
            }
        } else {
            String msg = holder.outer.resources.getString(R.string.toast_only_group_owner_can_delete_group);
            snackbar = Snackbar.make(holder.outer.app.mainActivity.rootView, msg, Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        }
        // Runs on every path: the hint is cleared and the main activity highlights the delete
        // toggle.
        holder.deleteButton.setHint(null);
        holder.outer.app.mainActivity.highlightButton(holder.deleteButton);
    }
}
