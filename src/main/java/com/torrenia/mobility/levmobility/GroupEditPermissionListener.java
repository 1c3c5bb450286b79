package com.torrenia.mobility.levmobility;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Handles tbGroupEdit from the time holder: closes the menu, unchecks the button and, for
 * non-owners, shows a snackbar.
 */
public class GroupEditPermissionListener implements View.OnClickListener {
    public final DialogFactory.AbsTimeHolder owner;
    public final String tag;

    public void onClick(View view) {
        owner.factory.app.logEvent(tag, "pressed tbGroupEdit", AppLogger.CATEGORY_UI, R.id.tbGroupEdit);
        owner.factory.app.mainActivity.rootLayout.setMenuOpen(false);
        owner.editButton.setChecked(false);
        LevActivity_Main.ActivityState as = owner.factory.mainScreen.activityState;
        // Only a group owner gets a GroupCreationTask. Anyone else gets a long snackbar.
        if (as.groupOwner) {
            GroupCreationTask task = new GroupCreationTask(as);
        } else {
            String message = owner.factory.context.getString(R.string.toast_only_group_owner_can_edit_group);
            Snackbar sb = Snackbar.make(owner.factory.app.mainActivity.coordinatorLayout, message, Snackbar.LENGTH_LONG);
            // A null listener makes Snackbar hide its action button, so only the message shows.
            sb.setAction("Action", null);
            sb.show();

        }
        // The hint is cleared and refreshed on both paths.
        owner.editButton.setHint(null);
        owner.factory.app.mainActivity.refreshToggleHint(owner.editButton);
    }

    public GroupEditPermissionListener(DialogFactory.AbsTimeHolder owner, DialogFactory factory, String tag) {
        this.owner = owner;
        this.tag = tag;
    }
}
