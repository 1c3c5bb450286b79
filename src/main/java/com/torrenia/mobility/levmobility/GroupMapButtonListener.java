/*
 * Opens the group map from a group menu row. It logs the press, hides the main activity's map,
 * unchecks the group-map toggle and starts the map activity in MobilityGroup mode, then clears the
 * toggle's hint and highlights it.
 */
package com.torrenia.mobility.levmobility;

import android.content.Intent;
import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class GroupMapButtonListener implements
		View.OnClickListener {
	public final String tag;
	public final DialogFactory.GroupMenuSection row;

	public GroupMapButtonListener(DialogFactory.GroupMenuSection aSection, DialogFactory aFragment, final String aTag) {
		row=aSection;
		tag = aTag;
	}
	@Override
	public void onClick(final View v) {
		row.outer.app.logEvent(tag, "pressed tbGroupMap", AppLogger.LOG_LEVEL_CLICKS, R.id.tbGroupMap);

        row.outer.app.mainActivity.mapController.setMapVisible(false);
        row.groupMapButton.setChecked(false);
		final Intent i = new Intent(row.outer.context, LevActivityFrag_Map.class);
		// Unlike the add-place listener, this sends only MapMode and no AddPlace extra.
		i.putExtra("MapMode", "MobilityGroup");
		row.outer.app.mainActivity.startActivity(i);
		row.groupMapButton.setHint(null);
		row.outer.app.mainActivity.highlightButton(row.groupMapButton);
	}
}
