/*
 * Handles a tap on the place back button: it logs the press, clears the toggle's checked state,
 * and asks the places section to collapse if it is open.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class PlaceBackClickListener implements View.OnClickListener
{
    public final String tag;
    public final DialogFactory.PlacesSection holder;

    @Override
    public void onClick(View v)
    {
        holder.app().logDebug(tag, "pressed tbPlaceBack", AppLogger.LOG_LEVEL, R.id.tbPlaceBack);
        holder.mbPlaceBack.setChecked(false);
        // The toggle is cleared before collapsing, so it does not stay checked while the section
        // closes.
        holder.collapseIfOpen();
    }

    public PlaceBackClickListener(DialogFactory.PlacesSection holderArg, DialogFactory factoryArg, String tagArg)
    {

        holder = holderArg;
        tag = tagArg;
    }
}
