/*
 * Second sharing button of a device item: it logs the press, unchecks the toggle so it never stays
 * on, hides the item's alert toggle, and opens a PrivacySettingsDialog for the main activity and
 * the item's activity.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class SharingToggleListener implements View.OnClickListener {
    public final DialogFactory.DeviceItemView holder;
    public final String tag;

    public SharingToggleListener(final DialogFactory.DeviceItemView holder, final DialogFactory outer, final String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(final View v) {
        holder.outer.app.logEvent(tag, "pressed tbSharing2", Analytics.BUTTON_PRESS, R.id.tbSharing2);
        holder.secondSharingToggle.setChecked(false);
        holder.alertToggle.setVisibility(View.GONE);
        new PrivacySettingsDialog(holder.outer.app.mainActivity, holder.activity);
    }
}
