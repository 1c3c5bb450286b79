/*
 * A long press on the contacts section logs the press and shows the contacts help under the
 * section's localized title. It then clicks the section header, so the header's ordinary click
 * handling also runs.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class ContactsLongClickListener implements View.OnLongClickListener {
	public final DialogFactory.ContactsSection holder;
	public final String tag;

	@Override
	public boolean onLongClick(View v) {
		holder.outer.app.logEvent(tag, "pressed(long) llGroupSectionContacts", Analytics.EVENT_PRESS, R.id.llGroupSectionContacts);
		holder.outer.showHelp(holder.outer.resources.getString(R.string.section_contacts), "contacts");
		holder.headerLayout.performClick();
		// Returning true consumes the long press, so no plain click follows from it.
		return true;
	}

	public ContactsLongClickListener(DialogFactory.ContactsSection h, DialogFactory g, String t) {
		holder = h;
		tag = t;
	}
}
