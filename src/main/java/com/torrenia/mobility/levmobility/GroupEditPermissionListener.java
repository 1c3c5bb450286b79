/*
 * Handles a press on the group-edit button in the group menu. It logs the press, closes the
 * drawers and unchecks the button, then branches on the current page state. If the user owns the
 * group, a GroupCreationTask is built from that page state; anyone else gets a long snackbar
 * saying only the owner can edit the group. In both cases the button's hint is then cleared and
 * the button is highlighted.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class GroupEditPermissionListener implements View.OnClickListener {
    public final DialogFactory.GroupMenuSection owner;
    public final String tag;

    public void onClick(View view) {
        owner.outer.app.logEvent(tag, "pressed tbGroupEdit", AppLogger.CATEGORY_UI, R.id.tbGroupEdit);
        owner.outer.app.mainActivity.drawerLayout.closeDrawers();
        owner.editButton.setChecked(false);
        LevActivity_Main.PageState pageState = owner.outer.mainScreen.pageState;
        if (pageState.isOwner) {
            // The task is only constructed here, and this method keeps no reference to it.
            GroupCreationTask task = new GroupCreationTask(pageState);
        } else {
            String message = owner.outer.context.getString(R.string.toast_only_group_owner_can_edit_group);
            Snackbar sb = Snackbar.make(owner.outer.app.mainActivity.coordinatorLayout, message, Snackbar.LENGTH_LONG);
            sb.setAction("Action", null);
            sb.show();

        }
        // This runs after both branches, so the hint is cleared whether or not the user is the
        // owner.
        owner.editButton.setHint(null);
        owner.outer.app.mainActivity.highlightButton(owner.editButton);
    }

    /**
     * The factory argument is accepted but not stored.
     */
    public GroupEditPermissionListener(DialogFactory.GroupMenuSection owner, DialogFactory factory, String tag) {
        this.owner = owner;
        this.tag = tag;
    }
}
