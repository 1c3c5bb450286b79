package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.BaseApplication;

/**
 * Filters the action list to the selected place.
 */
public class PlaceStoryClickListener implements View.OnClickListener {

    public final GroupSections.PlacesHolder holder;
    public final String logTag;

    public PlaceStoryClickListener(GroupSections.PlacesHolder placesHolder, GroupSections sections, String logMessage) {
        holder = placesHolder;
        logTag = logMessage;
    }

    @Override
    public void onClick(View v)
    {
        holder.sections.app.logEvent(logTag, "pressed tbPlaceStory", BaseApplication.clickCategory, R.id.tbPlaceStory);

        ToggleButton toggle = (ToggleButton)v;
        toggle.setChecked(false);

        // The filter fields are copied before posting, so the posted work sees this place.
        holder.sections.sectionS.filterPlaceId = holder.selectedPlace.placeId;
        holder.sections.sectionS.filterPlaceName =  holder.selectedPlace.placeName;
        holder.sections.sectionS.filterPlaceIcon = holder.selectedPlace.placeIcon;

        // The sections update is posted to rootView to run on a later pass of the UI loop.
        holder.sections.rootView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    holder.sections.hideAllSections();
                    // The toggle is checked before collectEventTypeFilter so that event type is
                    // included in the collected filter.
                    holder.sections.sectionS.eventType115Toggle.setChecked(true);
                    holder.sections.sectionS.collectEventTypeFilter();
                    holder.sections.sectionS.updateFilterToggles();
                    holder.sections.sectionS.showAllPlaceActions();
                }
                catch(Exception ex)
                {
                    holder.sections.app.logException(logTag.concat("vroot.post.run: "), ex, null);
                }
            }
        });
    }
}
