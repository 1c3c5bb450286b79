/*
 * Takes a device item view and a factory but keeps neither, and its click handler is empty, so
 * taps do nothing.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

/**
 * Click listener that does nothing.
 */
public class PlaceSectionClickStub implements View.OnClickListener {

    public PlaceSectionClickStub(final DialogFactory.DeviceItemView meSection, final DialogFactory groups) {
    }

    public void onClick(View v) {}

}
