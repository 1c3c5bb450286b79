/*
 * Toggles the places section of the group sections panel. A click while its detail layout is
 * visible restores the default section layout. Otherwise every section is reset and hidden, and
 * then places is expanded. Any exception during the switch is logged with the tag and does not
 * propagate.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class PlacesSectionClickListener implements
		View.OnClickListener {
	public final String tag;
	public final DialogFactory.PlacesSection section;

	public PlacesSectionClickListener(DialogFactory.PlacesSection aSection, DialogFactory aFragment, final String aTag) {
		section=aSection;
		tag = aTag;
	}
	@Override
	public void onClick(final View v) {
		try {
			// Detail visibility decides the direction, and the same flag labels the log entry HIDE
			// or SHOW.
			final boolean showing = section.detailLayout.getVisibility()==View.VISIBLE;
			section.outer.app.logEvent(tag, "pressed llGroupSectionPlaces"+(showing?" HIDE":" SHOW"), AppLogger.LOG_LEVEL_CLICKS, R.id.llGroupSectionPlaces);

			if (showing) {
				if (section.outer.app.preferences.verbose) section.outer.app.logEvent(tag, "renderSectionsDefault via llGroupSectionPlaces HIDE", AppLogger.LOG_LEVEL_CLICKS, R.id.llGroupSectionPlaces);
				section.outer.renderDefaultSections();
			}
			else {
				// Reset and hide run before expand, so the other sections are collapsed before
				// places opens.
				section.outer.resetSections();
				section.outer.hideAllSections();
				section.expand();
			}
		}
		catch (Exception err) {
			section.outer.app.logError(tag, err, null);
		}
	}
}
