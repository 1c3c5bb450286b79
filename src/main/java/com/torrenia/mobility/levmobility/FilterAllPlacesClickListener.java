/*
 * Clears the story view's place filter when the all-places entry is pressed, then rebuilds the
 * filter bar and section on the UI thread. The press is always logged, but the filter changes only
 * while the owning places section is in story mode.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class FilterAllPlacesClickListener implements View.OnClickListener {
    public final DialogFactory.PlacesSection owner;
    public final String tag;

    public FilterAllPlacesClickListener(DialogFactory.PlacesSection owner, DialogFactory section, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        owner.outer.app.logEvent(tag, "pressed txtStoryFilterAllPlaces", AppLogger.UI_ACTION, R.id.txtStoryFilterAllPlaces);
        if (owner.storyMode) {
            // Id, name and icon are nulled together, so no stale name or icon outlives a cleared
            // id.
            owner.outer.actionHolder.filterPlaceId = null;
            owner.outer.actionHolder.filterPlaceName = null;
            owner.outer.actionHolder.filterPlaceIcon = null;
            // The rebuild is posted to the root view, so it runs after the current click has been
            // handled; any failure inside it is logged under the tag.
            owner.outer.rootView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        owner.outer.hideAllSections();
                        owner.outer.actionHolder.placeFilterToggle.setChecked(true);
                        owner.outer.actionHolder.updateFilterBar();
                        owner.outer.actionHolder.updatePlaceFilter();
                        owner.outer.actionHolder.refreshSection();
                    } catch (Exception e) {
                        owner.outer.app.logError(tag.concat("vroot.post.run: "), e, null);
                    }
                }
            });
        }
    }
}
