/*
 * Click listener for the registration panel's Next button in the start activity. A press only logs
 * an event, tagged with the button id, through the panel's application object.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class NextClickListener implements View.OnClickListener
{
    public final String tag;
    public final LevActivity_Start.RegistrationPanel owner;

    public NextClickListener(final LevActivity_Start.RegistrationPanel owner_, LevActivity_Start activity, String tag_)
    {
        this.owner = owner_;
        this.tag = tag_;
    }

    @Override
    public void onClick(View view) {
        owner.app.logEvent(tag, "pressed btnNext", Analytics.TYPE_PRESS, R.id.btnNext);

    }
}
