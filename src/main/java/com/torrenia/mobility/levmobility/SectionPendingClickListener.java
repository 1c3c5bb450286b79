/*
 * Toggles the pending section on a click, in the same shape as the messaging listener. A visible
 * detail view means the click closes it by rendering the default sections. A hidden one means the
 * click resets and hides the sections before expanding this one. Each press is logged, and
 * exceptions are logged instead of propagated.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class SectionPendingClickListener implements View.OnClickListener {

    public final DialogFactory.PendingSection sectionHolder;
    public final String logTag;

    public SectionPendingClickListener(DialogFactory.PendingSection _parent, DialogFactory _sections, String _tag) {
        sectionHolder = _parent;
        logTag = _tag;
    }

    @Override
    public void onClick(View v) {
        try {
            boolean isOpening = sectionHolder.detail.getVisibility() == View.VISIBLE;
            sectionHolder.outer.app.logEvent(logTag, "pressed llGroupSectionPending" + (isOpening ? " HIDE" : " SHOW"), Analytics.LOG_CATEGORY, R.id.llGroupSectionPending);
            if (isOpening) { // close!
                if (sectionHolder.outer.app.config.verbose)
                    sectionHolder.outer.app.logEvent(logTag, "renderSectionsDefault via llGroupSectionPending HIDE", Analytics.LOG_CATEGORY, R.id.llGroupSectionPending);
                sectionHolder.outer.renderDefaultSections();
            } else {
                // Reset and hide run before expand, so the expansion is applied to the reset,
                // hidden layout and not undone by it.
                sectionHolder.outer.resetSections();
                sectionHolder.outer.hideAllSections();
                sectionHolder.expand();
            }
        } catch (Exception ex) {
            sectionHolder.outer.app.logError(logTag, ex, null);
        }
    }
}
