/*
 * Click listener for the registration panel's previous button; it only records the press in the
 * app's event log, with the given tag and the button's view id.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class PrevButtonClickListener implements View.OnClickListener {

    public final LevActivity_Start.RegistrationPanel owner;
    public final String tag;

    public PrevButtonClickListener(LevActivity_Start.RegistrationPanel owner, LevActivity_Start activity, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        owner.app.logEvent(tag, "pressed btnPrev", AppLogger.UI_ACTION, R.id.btnPrev);
    }
}
