package com.torrenia.mobility.levmobility;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

/**
 * Fills the places section's grid with the group's enabled places (between the clear and the
 * reselect that PageFragment.reloadPlaces posts): one row each, tagged with its ToggleButton, whose
 * tag is the PlaceEntry and whose check marks the home place (as selectPlace and selectById read
 * them). A tap on a place picks it for the section's mode: the goto dialog in goto mode, the
 * story filter in story mode, else it becomes the selected place and its command menu opens.
 */
public class PlacesGridTask implements Runnable {
    public final PageFragment page;
    public final String logTag;

    public PlacesGridTask(PageFragment page, String logTag) {
        this.page = page;
        this.logTag = logTag;
    }

    @Override
    public void run() {
        final Lev_ThisApplication app = page.app;
        final DialogFactory.PlacesSection section = page.groupSections.placesSection;
        try {
            LayoutInflater inflater = LayoutInflater.from(section.placesGrid.getContext());
            Cursor cursor = app.database.placeTable.query(
                    "RegGroupID=? AND NOT PlaceDisabled", "PlaceLabel ASC", null, String.valueOf(page.pageState.groupId));
            try {
                while (cursor.moveToNext()) {
                    final ActionStore.PlaceTable.PlaceEntry place = app.database.placeTable.readRow(cursor);
                    LinearLayout row = (LinearLayout) inflater.inflate(R.layout.list_item_place, null);
                    app.styleButton(row.findViewById(R.id.txtPlaceColour), app.colourFor(place.colourIndex));
                    final ToggleButton button = (ToggleButton) row.findViewById(R.id.tbPlace);
                    app.setToggleText(button, place.label);
                    app.setButtonState(button, place.iconName);
                    button.setTag(place);
                    row.setTag(button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            button.setChecked(place.id.equals(section.homePlaceId));
                            section.selectedId = place.id;
                            section.selectedPlace = place;
                            if (section.gotoMode) section.gotoButton.performClick();
                            else if (section.storyMode) section.storyButton.performClick();
                            else {
                                section.renderMenuButtons();
                                new SelectedPlaceMenuDialog(app.mainActivity, page);
                            }
                        }
                    });
                    section.placesGrid.addView(row);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
    }
}
