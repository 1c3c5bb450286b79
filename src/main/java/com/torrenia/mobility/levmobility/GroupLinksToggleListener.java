/*
 * Opens or closes a group links section on click, treating it as open when the links detail layout
 * is VISIBLE. Closing asks the outer factory to render its default sections. Opening first resets
 * and hides all sections, then calls openLinks. Any exception is logged under the tag instead of
 * escaping the click handler.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;

import com.torrenia.mobility.grouptracker.R;

public class GroupLinksToggleListener implements View.OnClickListener
{
    public final String tag;
    public final DialogFactory.GroupLinksSection owner;
    public GroupLinksToggleListener(DialogFactory.GroupLinksSection o, DialogFactory os, String tag_)
    { owner = o; tag = tag_; }

    @Override
    public void onClick(View view)
    {
        try
        {
            boolean isOpen = owner.linksDetailLayout.getVisibility()==View.VISIBLE;
            // The label gets " HIDE" when closing and " SHOW" when opening, e.g. "pressed
            // llGroupLinksGrid SHOW".
            owner.outer.app.logEvent(tag, String.format("pressed llGroupLinksGrid%s", isOpen ? " HIDE":" SHOW"), Analytics.TYPE_PRESS, R.id.llGroupLinksGrid);

            if (isOpen)
            {
                if (owner.outer.app.config.verbose) { owner.outer.app.logEvent(tag, "renderSectionsDefault via llGroupLinksGrid HIDE", Analytics.TYPE_PRESS, R.id.llGroupLinksGrid); }
                owner.outer.renderDefaultSections();
            }
            else
            {
                owner.outer.resetSections();
                owner.outer.hideAllSections();
                owner.openLinks();
            }
        }
        catch (Exception exxx) { owner.outer.app.logError(tag, exxx, null); }
    }
}
