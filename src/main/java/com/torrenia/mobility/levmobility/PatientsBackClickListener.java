/*
 * Back toggle for the patients section: it logs the press and unchecks the toggle, then switches
 * to the default sections only while the patients section is expanded; a collapsed section is left
 * as it is.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class PatientsBackClickListener implements View.OnClickListener {
    public final DialogFactory.PatientsSection holder;
    public final String tag;

    public PatientsBackClickListener(DialogFactory.PatientsSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }
    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(tag, "pressed tbPatientsBack", AppLogger.EVENT_PRESS, R.id.tbPatientsBack);
        holder.backButton.setChecked(false);
        if (holder.expanded) {
            holder.outer.renderDefaultSections();
        }
    }
}
