/*
 * Handles a press on a places section's add-place toggle. It logs the press, unchecks the toggle
 * so it acts as a one-shot button, and opens LevActivityFrag_Map in "MobilityGroup" map mode with
 * an "AddPlace" extra. The map screen is started from the application's main activity, reached
 * through the section's outer object.
 */
package com.torrenia.mobility.levmobility;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class AddPlaceClickListener3 implements View.OnClickListener
{
    public final String tag;
    public final DialogFactory.PlacesSection owner;

    public AddPlaceClickListener3(DialogFactory.PlacesSection owner_, DialogFactory g, String tag_)
    { this.owner = owner_; this.tag = tag_; }
    @Override
    public void onClick(final View view)
    {
        owner.outer.app.logEvent(tag, "pressed tbPlacesAddPlace", Analytics.TYPE_PRESS, R.id.tbPlacesAddPlace);
        ((ToggleButton)view).setChecked(false);

        Intent mapScreen = new Intent(owner.outer.context, LevActivityFrag_Map.class);
        mapScreen.putExtra("MapMode", "MobilityGroup");
        mapScreen.putExtra("AddPlace", "AddPlace");
        owner.outer.app.mainActivity.startActivity(mapScreen);
    }
}
