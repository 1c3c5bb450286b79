package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

/**
 * Opens the sort and filter dialog for contact list view.
 */
public class ContactsSortClickListener implements View.OnClickListener {

    public final String tag;
    public final GroupSections.ContactsSection contactsSection;

    /**
     * The groups argument is not kept; shared state is reached through
     * contactsSection.groupSections.
     */
    public ContactsSortClickListener(final GroupSections.ContactsSection contactsSection, final GroupSections groups, final String tag) {
        this.contactsSection = contactsSection;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        contactsSection.groupSections.app.logButtonPress(this.tag, "pressed tbContactsSort", Telemetry.Analytics.pressEvent, R.id.tbContactsSort);

        // Uncheck at once so the sort toggle does not stay pressed.
        contactsSection.sortToggle.setChecked(false);

        final PageControls controls = new PageControls(contactsSection.groupSections.mainScreen, null, null, null, contactsSection.groupSections.app.mainActivity, true);

    }
}
