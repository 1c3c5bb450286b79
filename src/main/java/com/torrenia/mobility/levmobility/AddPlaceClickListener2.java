/*
 * Handles a press on the add-place toggle in a group menu row. It logs the click, hides the main
 * activity's map through its map controller and opens the map activity with MapMode set to
 * MobilityGroup plus an AddPlace extra, then clears the toggle's hint and highlights it.
 */
package com.torrenia.mobility.levmobility;

import android.content.Intent;
import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class AddPlaceClickListener2 implements
		View.OnClickListener {
	public final String tag;
	public final DialogFactory.GroupMenuSection row;

	public AddPlaceClickListener2(DialogFactory.GroupMenuSection aSection, DialogFactory aFragment, final String aTag) {
		row=aSection;
		tag = aTag;
	}
	@Override
	public void onClick(final View v) {
		row.outer.app.logEvent(tag, "pressed tbAddPlace", AppLogger.LOG_LEVEL_CLICKS, R.id.tbAddPlace);

		row.outer.app.mainActivity.mapController.setMapVisible(false);
		// The toggle is reset to unchecked right away, so it acts as a one-shot button.
		row.addPlaceButton.setChecked(false);

		final Intent i = new Intent(row.outer.context, LevActivityFrag_Map.class);
		i.putExtra("MapMode", "MobilityGroup");
		i.putExtra("AddPlace", "AddPlace");
		row.outer.app.mainActivity.startActivity(i);
		row.addPlaceButton.setHint(null);
		row.outer.app.mainActivity.highlightButton(row.addPlaceButton);
	}
}
