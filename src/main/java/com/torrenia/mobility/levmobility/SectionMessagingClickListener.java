/*
 * Toggles the group messaging section on a click. When the section's detail layout is visible, the
 * press counts as a close and the parent renders its default sections. Otherwise a new-message
 * dialog opens for the parent's current group, but only when that group and its data are both
 * non-null. Every press is logged as an analytics event, and any exception is logged under the
 * listener's tag.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class SectionMessagingClickListener implements View.OnClickListener {

    public final DialogFactory.GroupInviteSection sectionHolder;
    public final String logTag;

    public SectionMessagingClickListener(DialogFactory.GroupInviteSection _parent, DialogFactory _sections, String _tag) {
        sectionHolder = _parent;
        logTag = _tag;
    }

    @Override
    public void onClick(View v) {
        try {
            // isOpening is true when the detail is already visible, which means this click hides
            // it.
            boolean isOpening = sectionHolder.detailLayout.getVisibility() == View.VISIBLE;
            sectionHolder.outer.app.logEvent(logTag, "pressed llGroupSectionMessaging" + (isOpening ? " HIDE" : " SHOW"), Analytics.LOG_CATEGORY, R.id.llGroupSectionMessaging);
            if (isOpening) { // close!
                if (sectionHolder.outer.app.config.verbose)
                    sectionHolder.outer.app.logEvent(logTag, "renderSectionsDefault via llGroupSectionMessaging HIDE", Analytics.LOG_CATEGORY, R.id.llGroupSectionMessaging);
                sectionHolder.outer.renderDefaultSections();
            } else {
                Lev_ThisApplication.GroupItem selectedGroup = sectionHolder.outer.appState;
                // With no group, or a group without data, the show path does nothing.
                if ((selectedGroup != null) && (selectedGroup.data != null)) {
                    new NewMessageDialog(sectionHolder.outer.mainScreen, selectedGroup, null, null);
                }
            }
        } catch (Exception ex) {
            sectionHolder.outer.app.logError(logTag, ex, null);
        }
    }
}
