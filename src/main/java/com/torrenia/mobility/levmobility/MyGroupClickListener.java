/*
 * Click handler for the group page button: it sets the button checked again after the toggle's own
 * click has flipped it, optionally traces the action, and restores the page's default section
 * layout.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class MyGroupClickListener implements View.OnClickListener {
    public final PageFragment outer;
    public final String tag;

    public MyGroupClickListener(final PageFragment outer, final String tag) {
        this.outer = outer;
        this.tag = tag;
    }

    @Override
    public void onClick(final View v) {
        outer.myGroupButton.setChecked(true); //keep the page button checked
        if (outer.app.config.traceSections) outer.app.logEvent(tag, "renderSectionsDefault via tbMyGroupPage", Analytics.BUTTON_PRESS, R.id.tbMyGroupPage);
        outer.groupSections.renderDefaultSections();
    }
}
