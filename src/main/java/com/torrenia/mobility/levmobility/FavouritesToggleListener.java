/*
 * Toggles the favourites section of the dialog. If the section's detail layout is visible, the
 * click restores the default arrangement of sections. Otherwise it resets and hides the sections
 * and then expands this one. Every outcome is logged, and any exception is caught and logged so
 * the click never propagates an error.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

// ^ llGroupSectionFavourites
public class FavouritesToggleListener implements View.OnClickListener {

    public final String logTag;
    public final DialogFactory.FavouritesSection section;

    public FavouritesToggleListener(
        DialogFactory.FavouritesSection section,
        DialogFactory parent,
        String logTag) {

        this.section = section;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {

        try {
            // The detail layout's visibility is read once, before any change, and it decides both
            // the HIDE or SHOW suffix in the log and which branch runs.
            boolean b = (section.detailLayout.getVisibility() == View.VISIBLE);
            section.outer.app.logEvent(logTag, "pressed llGroupSectionFavourites".concat(b ? " HIDE" : " SHOW"), Analytics.UI_ACTION.CLICK, R.id.llGroupSectionFavourites);
            if (b) {
                // This second, more specific log entry is written only when verbose logging is
                // enabled in the app config.
                if (section.outer.app.config.verboseLogging)
                    section.outer.app.logEvent(logTag, "renderSectionsDefault via llGroupSectionFavourites HIDE", Analytics.UI_ACTION.CLICK, R.id.llGroupSectionFavourites);
                section.outer.renderDefaultSections();
            } else {
                section.outer.resetSections();
                section.outer.hideAllSections();
                // Expand runs after the reset and hide calls, so this section is the one left
                // open.
                section.expand();
            }
        } catch (Exception e) {
            section.outer.app.logError(logTag, e, null);
        }
    }
}
