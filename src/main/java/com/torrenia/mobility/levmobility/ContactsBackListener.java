/*
 * Handles the contacts back toggle: it logs the press, unchecks the toggle so it never stays on,
 * and returns the page to its default sections only when the contacts section is expanded.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class ContactsBackListener implements View.OnClickListener {
    public final DialogFactory.ContactsSection holder;
    public final String tag;

    public ContactsBackListener(final DialogFactory.ContactsSection holder, final DialogFactory outer, final String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(final View v) {
        holder.outer.app.logEvent(tag, "pressed tbContactsBack", Analytics.BUTTON_PRESS, R.id.tbContactsBack);
        holder.backButton.setChecked(false);

        if (holder.expanded) holder.outer.renderDefaultSections();
    }
}
