/*
 * For the blank group section, a tap only acts when its detail layout is VISIBLE: the sections
 * then return to their default rendering. A closed section ignores the tap, and any exception is
 * logged with the tag.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class SectionToggleClickListener implements View.OnClickListener {

    public final DialogFactory.BlankGroupSection holder;
    public final String tag;

    @Override
    public void onClick(View view) {
        //Detect if the section is open or not (based on the visibility of the detailLayout)
        try {
            boolean open = (holder.blankDetailLayout.getVisibility() == View.VISIBLE);
            if (open) {
                holder.outer.renderDefaultSections();
            }
        } catch (Exception e) {
            holder.outer.app.logError(tag, e, null);
        }
    }

    public SectionToggleClickListener(DialogFactory.BlankGroupSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

}
