/*
 * Handles a tap on the contacts sort button. It logs the press with the listener's tag, unchecks
 * the section's sort toggle, then constructs a PageControls for the main screen and the main
 * activity.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

/**
 * Opens the sort and filter dialog for contact list view.
 */
public class ContactsSortClickListener implements View.OnClickListener {

    public final String tag;
    public final DialogFactory.ContactsSection contactsSection;

    public ContactsSortClickListener(final DialogFactory.ContactsSection contactsSection, final DialogFactory groups, final String tag) {
        this.contactsSection = contactsSection;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        contactsSection.outer.app.logEvent(this.tag, "pressed tbContactsSort", Analytics.pressEvent, R.id.tbContactsSort);

        // Unchecking right away keeps the toggle from staying pressed after the tap.
        contactsSection.sortButton.setChecked(false);

        // The PageControls object is never stored or used here, so constructing it is the
        // handler's only effect after the toggle reset.
        final PageControls controls = new PageControls(contactsSection.outer.mainScreen, null, null, null, contactsSection.outer.app.mainActivity, true);

    }
}
