/*
 * Opens or closes a DialogFactory patients section on click, treating it as open when its detail
 * layout is VISIBLE. Closing returns the outer factory to its default sections. Opening first
 * resets and hides all sections, then expands this one. Exceptions are caught and logged with the
 * tag.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class PatientsSectionToggleListener implements View.OnClickListener
{
    public final String tag;
    public final DialogFactory.PatientsSection owner;

    public PatientsSectionToggleListener(DialogFactory.PatientsSection o, DialogFactory g, String tag_)
    {
        owner = o;
        tag = tag_;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            boolean isOpen = owner.detailLayout.getVisibility()==View.VISIBLE;
            owner.outer.app.logEvent(tag, String.format("pressed llGroupSectionPatients%s", isOpen ? " HIDE":" SHOW"), Analytics.TYPE_PRESS, R.id.llGroupSectionPatients);

            if (isOpen)
            {
                // This second log entry is written only when the verbose config flag is set.
                if (owner.outer.app.config.verbose) { owner.outer.app.logEvent(tag, "renderSectionsDefault via llGroupSectionPatients HIDE", Analytics.TYPE_PRESS, R.id.llGroupSectionPatients); }
                owner.outer.renderDefaultSections();
            }
            else
            {
                owner.outer.resetSections();
                owner.outer.hideAllSections();
                owner.expand();
            }
        }
        catch (Exception exxx) { owner.outer.app.logError(tag, exxx, null); }
    }
}
