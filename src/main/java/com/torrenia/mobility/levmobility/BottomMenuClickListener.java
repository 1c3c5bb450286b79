/*
 * Handles taps on the main activity's bottom menu. Every tap is logged first, so ignored taps are
 * recorded too. Only when a page state exists and the activity's recorded touch Y lies between
 * menuTop and menuBottom (inclusive) are the page's group sections reset to their default
 * rendering.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class BottomMenuClickListener implements View.OnClickListener {

    public final LevActivity_Main activity;
    public final String tag;

    @Override
    public void onClick(View v) {
        activity.app.logEvent(tag, "pressed llBottomMenu", AppLogger.CATEGORY_UI, R.id.llBottomMenu);
        if (null == activity.pageState) {
            return;
        }

        //Only act when the touch position lies within the menu bounds
        if (activity.touchY < activity.menuTop || activity.touchY > activity.menuBottom) {
            return;
        }

        // The extra log line is written only when verbose is set in the app configuration.
        if (activity.app.config.verbose) {
            activity.app.logEvent(tag, "renderSectionsDefault via llBottomMenu", AppLogger.CATEGORY_UI, R.id.llBottomMenu);
        }
        activity.pageState.fragment.groupSections.renderDefaultSections();
    }

    public BottomMenuClickListener(LevActivity_Main activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

}
