package com.torrenia.mobility.levmobility;

import android.view.View;

public class ResetPlaceEditListener implements View.OnClickListener {

    public final GroupSections.PlacesSection target;

    public ResetPlaceEditListener(
        GroupSections.PlacesSection target,
        GroupSections parent) {

        this.target = target;
    }

    @Override
    public void onClick(View v) {

        // Clears the check, tag and selection before redrawing, so the menu buttons render with no
        // place selected.
        target.placeButton.setChecked(false);
        target.placeButton.setTag(null);
        target.selectById(0L, false);
        target.selectedPlace = null;
        target.renderMenuButtons();
    }
}
