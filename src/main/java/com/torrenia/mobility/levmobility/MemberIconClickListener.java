/*
 * Opens the member dialog for the group item stored in a layout's tag when the member icon row is
 * clicked. This happens only when the listener was built with enabled set to false; when enabled
 * is true, the click does nothing at all.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.LinearLayout;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

// ^ llSelectMemberIcon
public class MemberIconClickListener implements View.OnClickListener {

    public final DialogFactory groupSections;

    public final boolean enabled;
    public final String logTag;
    /**
     * The layout's tag must hold a Lev_ThisApplication.GroupItem; any other tag type throws
     * ClassCastException on click.
     */
    public final LinearLayout layout;

    public MemberIconClickListener(
        DialogFactory groupSections,
        boolean enabled,
        String logTag,
        LinearLayout layout) {

        this.groupSections = groupSections;
        this.enabled = enabled;
        this.logTag = logTag;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {

        if (!enabled) {
            groupSections.app.logEvent(logTag, "pressed llSelectMemberIcon", Analytics.UI_ACTION.CLICK, R.id.llSelectMemberIcon);
            Lev_ThisApplication.GroupItem g = (Lev_ThisApplication.GroupItem)layout.getTag();
            new MemberDialog(groupSections.mainScreen, g).show(false);
        }
    }
}
