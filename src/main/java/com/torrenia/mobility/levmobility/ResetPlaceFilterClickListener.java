/*
 * Resets the group sections and reopens the places section in story mode with no place selected.
 * All sections are reset and hidden first. The places section is then taken out of go-to mode,
 * expanded and cleared through selectById(0L, false) and a null selectedPlace, and its menu
 * buttons are redrawn.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ResetPlaceFilterClickListener implements View.OnClickListener {
    public final DialogFactory.SettingsSection owner;

    public ResetPlaceFilterClickListener(DialogFactory.SettingsSection owner, DialogFactory groups) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.filterGroupLayout.setVisibility(View.VISIBLE);
        owner.outer.mainScreen.groupSections.resetSections();
        owner.outer.mainScreen.groupSections.hideAllSections();

        DialogFactory.PlacesSection placesSection = owner.outer.mainScreen.groupSections.placesSection;
        placesSection.gotoMode = false;
        placesSection.storyMode = true;
        placesSection.expand();
        placesSection.selectById(0L, false);
        placesSection.selectedPlace = null;
        placesSection.renderMenuButtons();
    }
}
