/*
 * Turns the selected place into a story filter. The click is logged, the toggle unchecked, and the
 * place's id, name and icon copied into the settings section's filter fields. A posted task then
 * hides all sections, checks eventType115Toggle, collects the filter, updates the toggles and
 * shows all actions for the place.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class PlaceStoryClickListener implements View.OnClickListener {

    public final DialogFactory.PlacesSection holder;
    public final String logTag;

    /**
     * The DialogFactory argument is not kept; the outer factory is reached through holder.outer.
     */
    public PlaceStoryClickListener(DialogFactory.PlacesSection placesHolder, DialogFactory sections, String logMessage) {
        holder = placesHolder;
        logTag = logMessage;
    }

    @Override
    public void onClick(View v)
    {
        holder.outer.app.logEvent(logTag, "pressed tbPlaceStory", AppLogger.clickCategory, R.id.tbPlaceStory);

        ToggleButton toggle = (ToggleButton)v;
        toggle.setChecked(false);

        holder.outer.sectionS.filterPlaceId = holder.selectedPlace.placeId;
        holder.outer.sectionS.filterPlaceName =  holder.selectedPlace.placeName;
        holder.outer.sectionS.filterPlaceIcon = holder.selectedPlace.placeIcon;

        // The work is posted to the root view so it runs after this click returns. An exception
        // inside it is logged, not thrown.
        holder.outer.rootView.post(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    holder.outer.hideAllSections();
                    // The toggle is checked before collectEventTypeFilter, updateFilterToggles and
                    // showAllPlaceActions run, in that order.
                    holder.outer.sectionS.eventType115Toggle.setChecked(true);
                    holder.outer.sectionS.collectEventTypeFilter();
                    holder.outer.sectionS.updateFilterToggles();
                    holder.outer.sectionS.showAllPlaceActions();
                }
                catch(Exception ex)
                {
                    holder.outer.app.logError(logTag.concat("vroot.post.run: "), ex, null);
                }
            }
        });
    }
}
