package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class GroupMenuGridClickListener implements View.OnClickListener {
    public final DialogFactory.AbsTimeHolder menuRow;
    public final String logTag;

    public GroupMenuGridClickListener(DialogFactory.AbsTimeHolder menuRow, DialogFactory host, String logTag) {
        this.menuRow = menuRow;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        // Exceptions are logged here and never leave the click handler.
        try {
            // A visible menu detail means this tap restores the default sections instead of
            // opening the menu.
            boolean hide = (menuRow.menuDetailLayout.getVisibility() == View.VISIBLE);
            menuRow.host.app.logAction(logTag, "pressed llGroupMenuGrid" + (hide ? " HIDE" : " SHOW"),
                    Lev_Debug.Analytics.CLICK, R.id.llGroupMenuGrid);
            if (hide) {
                if (menuRow.host.app.debugOptions.verbose) {
                    menuRow.host.app.logAction(logTag, "renderSectionsDefault via llGroupMenuGrid HIDE",
                            Lev_Debug.Analytics.CLICK, R.id.llGroupMenuGrid);
                }
                menuRow.host.renderDefaultSections();
                return;
            }
            // Every section is reset and hidden before the menu opens, so only the menu is shown.
            menuRow.host.resetSections();
            menuRow.host.hideAllSections();
            menuRow.openMenu();
        }
        catch (Exception e) {
            menuRow.host.app.logError(logTag, e, null);
        }
    }
}
