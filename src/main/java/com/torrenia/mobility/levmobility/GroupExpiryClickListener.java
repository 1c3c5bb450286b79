/*
 * Handles the group-expiry toggle. It unchecks the fragment's toggle button, logs the press and
 * then branches on ownership.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.Toast;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class GroupExpiryClickListener implements
		View.OnClickListener {
	public final String tag;
	public final DialogFactory fragment;

	public GroupExpiryClickListener(DialogFactory aFragment, final String aTag) {
		fragment=aFragment;
		tag = aTag;
	}
	@Override
	public void onClick(final View v) {
		fragment.toggleButton.setChecked(false);
		fragment.app.logEvent(tag, "pressed tbGroupExpiry", AppLogger.LOG_LEVEL_CLICKS, R.id.tbGroupExpiry);
        // Ownership is read from the main screen's page state at click time. Owners run the extend
        // runnable, and everyone else gets a long toast saying only the owner can extend expiry.
        if (fragment.mainScreen.pageState.isOwner) {
            fragment.mainScreen.extendRunnable.run();
        }
        else {
            Toast.makeText(fragment.context, fragment.resources.getString(R.string.toast_only_group_owner_can_extend_expiry), Toast.LENGTH_LONG).show();
        }
	}
}
