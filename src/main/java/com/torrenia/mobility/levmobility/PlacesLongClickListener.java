/*
 * On a long press in a story event menu dialog, it unchecks the pressed ToggleButton and collapses
 * the main page's group sections. It then opens the places section with detail buttons off,
 * selects the event's place and dismisses the dialog.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

public class PlacesLongClickListener implements
		View.OnLongClickListener {
	public final StoryEventMenuDialog owner;

	public PlacesLongClickListener(StoryEventMenuDialog aOwner) {
		owner=aOwner;
	}
	@Override
	public boolean onLongClick(View v) {
		((ToggleButton)v).setChecked(false);
		owner.mainPage.groupSections.resetSections();
		owner.mainPage.groupSections.hideAllSections();
		// Detail buttons are set and the section expanded before selectById runs, and the dialog
		// is dismissed last.
		owner.mainPage.groupSections.placesSection.setDetailButtons(false,false);
		owner.mainPage.groupSections.placesSection.expand();
		owner.mainPage.groupSections.placesSection.selectById(owner.event.placeId,true);
		owner.dialog.dismiss();
		// Returning true reports the long press as consumed.
		return true;
	}
}
