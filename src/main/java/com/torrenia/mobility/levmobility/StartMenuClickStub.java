/*
 * Takes the registration panel and the start activity but keeps neither, so taps on the view it is
 * set on do nothing.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

/**
 * Click listener that does nothing.
 */
public class StartMenuClickStub implements View.OnClickListener {

    public StartMenuClickStub(final LevActivity_Start.RegistrationPanel panel, final LevActivity_Start start) {
    }

    public void onClick(View v) {
    }

}
