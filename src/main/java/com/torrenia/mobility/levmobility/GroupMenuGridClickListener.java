/*
 * Toggles the group menu grid. When its detail layout is visible, a click returns to the default
 * sections; otherwise all sections are reset and hidden and the menu opens. Every step sits in one
 * try block, so any exception is only logged.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

public class GroupMenuGridClickListener implements View.OnClickListener {
    public final DialogFactory.GroupMenuSection menuRow;
    public final String logTag;

    public GroupMenuGridClickListener(DialogFactory.GroupMenuSection menuRow, DialogFactory host, String logTag) {
        this.menuRow = menuRow;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        try {
            // The visibility read before any change decides the action, so one view both opens and
            // closes the menu.
            boolean hide = (menuRow.menuDetailLayout.getVisibility() == View.VISIBLE);
            menuRow.outer.app.logEvent(logTag, "pressed llGroupMenuGrid" + (hide ? " HIDE" : " SHOW"),
                    Analytics.CLICK, R.id.llGroupMenuGrid);
            if (hide) {
                // This extra log entry is written only when the config's verbose flag is set.
                if (menuRow.outer.app.config.verbose) {
                    menuRow.outer.app.logEvent(logTag, "renderSectionsDefault via llGroupMenuGrid HIDE",
                            Analytics.CLICK, R.id.llGroupMenuGrid);
                }
                menuRow.outer.renderDefaultSections();
                // Returning here skips the reset, hide and open steps below.
                return;
            }
            menuRow.outer.resetSections();
            menuRow.outer.hideAllSections();
            menuRow.openMenu();
        }
        catch (Exception e) {
            menuRow.outer.app.logError(logTag, e, null);
        }
    }
}
