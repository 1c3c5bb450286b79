/*
 * A click listener that keeps none of its constructor arguments and whose onClick does nothing.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class EmptyClickListener4 implements
        View.OnClickListener {

    public EmptyClickListener4(DialogFactory.DoctorSection aSection, DialogFactory aFragment) {}

    @Override
    public void onClick(final View v) {
        //do nothing
    }
}
