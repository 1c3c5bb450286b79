/*
 * Takes a sensor section and a factory but keeps neither, so any view it is set on ignores taps.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

/**
 * Click listener that does nothing.
 */
public class EmptyRowClickStub implements View.OnClickListener {

    public EmptyRowClickStub(final DialogFactory.SensorSection sensorsSection, final DialogFactory groups) {
    }

    public void onClick(final View view) {
    }

}
