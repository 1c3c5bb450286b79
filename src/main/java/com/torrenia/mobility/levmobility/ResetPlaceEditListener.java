/*
 * Clears the place selection in a places section: it unchecks the place button and clears its tag,
 * selects id 0 with false, sets selectedPlace to null, and re-renders the menu buttons to match.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ResetPlaceEditListener implements View.OnClickListener {

    public final DialogFactory.PlacesSection target;

    public ResetPlaceEditListener(
        DialogFactory.PlacesSection target,
        DialogFactory parent) {

        this.target = target;
    }

    @Override
    public void onClick(View v) {

        target.placeButton.setChecked(false);
        target.placeButton.setTag(null);
        target.selectById(0L, false);
        target.selectedPlace = null;
        target.renderMenuButtons();
    }
}
