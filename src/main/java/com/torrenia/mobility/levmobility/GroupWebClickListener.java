/*
 * Toggles the web section. When its detail layout is visible, the tap returns the sections to
 * their default rendering. Otherwise all sections are reset and hidden, and this one is expanded
 * last. Exceptions are logged with the tag.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class GroupWebClickListener implements View.OnClickListener {

    public final DialogFactory.WebSection holder;
    public final String tag;

    @Override
    public void onClick(View view) {
        try {
            //Detect if the section is open or not (based on the visibility of the detailLayout)
            boolean open = (holder.detailLayout.getVisibility() == View.VISIBLE);
            holder.outer.app.logEvent(tag, "pressed llGroupSectionWeb" + (open ? " HIDE" : " SHOW"), AppLogger.CATEGORY_UI, R.id.llGroupSectionWeb);

            if (open) {
                if (holder.outer.app.config.verbose) {
                    holder.outer.app.logEvent(tag, "renderSectionsDefault via llGroupSectionWeb HIDE", AppLogger.CATEGORY_UI, R.id.llGroupSectionWeb);
                }
                holder.outer.renderDefaultSections();
            } else {
                //Reset and hide the other sections, then expand this one
                holder.outer.resetSections();
                holder.outer.hideAllSections();
                holder.expand();
            }
        } catch (Exception e) {
            holder.outer.app.logError(tag, e, null);
        }
    }

    public GroupWebClickListener(DialogFactory.WebSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

}
