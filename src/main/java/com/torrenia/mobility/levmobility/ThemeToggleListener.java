/*
 * Handles the theme toggle in the group menu. It unchecks the toggle, logs the press under the
 * caller's tag, and builds a colour selection dialog for the pager's current page.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class ThemeToggleListener implements View.OnClickListener {

    public final DialogFactory.GroupMenuSection parent;

    public final String logTag;

    public ThemeToggleListener(DialogFactory.GroupMenuSection message, DialogFactory dialogFactory, String logTag) {
        this.parent = message;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        parent.themeButton.setChecked(false);
        parent.outer.app.logEvent(logTag,"pressed tbTheme",AppLogger.USER_ACTION,R.id.tbTheme);
        // The dialog is constructed for its side effects; both trailing arguments are null and no
        // reference is kept.
        new SelectColourDialog(parent.outer.app.mainActivity.pagerAdapter.currentPage,null,null);
    }
}
