/*
 * Toggles the phones section of the group dialog. A click while the section body is visible
 * restores the default section layout. Otherwise all sections are reset and hidden before this one
 * opens, so this section is the one left open. Each click is logged with SHOW or HIDE appended,
 * and any exception is logged instead of thrown.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class SectionPhonesClickListener implements View.OnClickListener {
    public final DialogFactory.PhonesSection holder;
    public final String logTag;

    public SectionPhonesClickListener(DialogFactory.PhonesSection holder, DialogFactory parent, String logTag) {
        this.holder= holder;
        this.logTag= logTag; }

    @Override
    public void onClick(View v) {

        try {
            // Only VISIBLE counts as open; INVISIBLE or GONE makes the click a SHOW.
            boolean hide= (holder.body.getVisibility() == View.VISIBLE);
            String action= ((hide)? " HIDE" : " SHOW");

            holder.outer.application.logEvent(logTag,"pressed llGroupSectionPhones" + action, holder.outer.application.CLICK_CATEGORY, R.id.llGroupSectionPhones);
            // The second event is written only when config.verbose is set.
            if (hide) { if (holder.outer.application.config.verbose)
                            holder.outer.application.logEvent(logTag,"renderSectionsDefault via llGroupSectionPhones HIDE",holder.outer.application.CLICK_CATEGORY,R.id.llGroupSectionPhones);
                        holder.outer.renderDefaultSections(); }

            else { //
                   // first close all sections, then open this one
                   holder.outer.resetSections();
                   holder.outer.hideAllSections();

                   holder.open(); }}

        catch(Exception e){ holder.outer.application.logError(logTag,e,null); }}

}
