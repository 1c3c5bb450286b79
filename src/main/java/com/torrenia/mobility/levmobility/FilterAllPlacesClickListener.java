package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.ActionLog;

public class FilterAllPlacesClickListener implements View.OnClickListener {
    public final GroupSections.PlacesSection owner;
    public final String tag;

    public FilterAllPlacesClickListener(GroupSections.PlacesSection owner, GroupSections section, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        owner.groups.app.logUserAction(tag, "pressed txtStoryFilterAllPlaces", ActionLog.UI_ACTION, R.id.txtStoryFilterAllPlaces);
        // Acts only in story mode; otherwise the press is just logged.
        if (owner.storyMode) {
            // The place selection is cleared at once. The view updates are posted to the root view
            // and run later on the UI thread.
            owner.groups.actionHolder.selectedPlaceId = null;
            owner.groups.actionHolder.selectedPlaceLabel = null;
            owner.groups.actionHolder.selectedPlaceIcon = null;
            owner.groups.rootView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Order matters: sections are hidden and the all-places toggle is checked,
                        // then the filter bar and place filter are updated before refreshSection
                        // uses them.
                        owner.groups.hideAllSections();
                        owner.groups.actionHolder.allPlacesToggle.setChecked(true);
                        owner.groups.actionHolder.updateFilterBar();
                        owner.groups.actionHolder.updatePlaceFilter();
                        owner.groups.actionHolder.refreshSection();
                    } catch (Exception e) {
                        owner.groups.app.logError(tag.concat("vroot.post.run: "), e, null);
                    }
                }
            });
        }
    }
}
