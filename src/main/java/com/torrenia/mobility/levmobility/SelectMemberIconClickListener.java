/*
 * Opens a MemberDialog for the group item stored as the icon layout's tag. The main map is updated
 * first when that member has a location and a user id and is visible. The listener does nothing
 * when constructed with `enabled` true.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.LinearLayout;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

public class SelectMemberIconClickListener implements View.OnClickListener {
    public final DialogFactory host;
    public final boolean enabled;
    public final String logTag;
    public final LinearLayout iconLayout;

    public SelectMemberIconClickListener(DialogFactory host, boolean enabled, String logTag, LinearLayout iconLayout) {
        this.host = host;
        this.enabled = enabled;
        this.logTag = logTag;
        this.iconLayout = iconLayout;
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when `enabled` is false; with true the method returns without
        // effect.
        if (!enabled) {
            host.app.logEvent(logTag, "pressed llSelectMemberIcon", Analytics.CLICK, R.id.llSelectMemberIcon);

            // The tag is read at click time and must hold a GroupItem.
            final Lev_ThisApplication.GroupItem dataSet = (Lev_ThisApplication.GroupItem) iconLayout.getTag();

            if (dataSet.location != null && (dataSet.userId != null) && (dataSet.visible)) {
                host.mainScreen.updateMap(true, true, false);
            }

            new MemberDialog(host.mainScreen, dataSet).show(false);
        }
    }
}
