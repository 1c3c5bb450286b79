/*
 * The places back toggle logs the tap and unchecks itself so it behaves like a plain button. It
 * then asks the places section to collapse if it is open.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class PlacesBackClickListener implements View.OnClickListener {

    public final DialogFactory.PlacesSection holder;
    public final String tag;

    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(tag, "pressed tbPlacesBack", AppLogger.CATEGORY_UI, R.id.tbPlacesBack);
        holder.placesBackButton.setChecked(false);
        holder.collapseIfOpen();
    }

    public PlacesBackClickListener(DialogFactory.PlacesSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

}
