/*
 * Toggles the emoji section of the group screen. A click while its detail layout is visible
 * restores the default sections; otherwise an emoji picker grid is built for the current member.
 * Any exception in the handler is caught and logged.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

public class GroupSectionEmojiClickListener implements View.OnClickListener {
    public final DialogFactory.EmojiSection sectionRow;
    public final String logTag;

    public GroupSectionEmojiClickListener(DialogFactory.EmojiSection sectionRow, DialogFactory host, String logTag) {
        this.sectionRow = sectionRow;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        try {
            // Detail layout visibility is read before anything changes and chooses between hide
            // and show.
            boolean hide = (sectionRow.detailLayout.getVisibility() == View.VISIBLE);
            sectionRow.outer.app.logEvent(logTag, "pressed llGroupSectionEmoji" + (hide ? " HIDE" : " SHOW"),
                    Analytics.CLICK, R.id.llGroupSectionEmoji);
            if (hide) {
                if (sectionRow.outer.app.config.verbose) {
                    sectionRow.outer.app.logEvent(logTag, "renderSectionsDefault via llGroupSectionEmoji HIDE",
                            Analytics.CLICK, R.id.llGroupSectionEmoji);
                }
                sectionRow.outer.renderDefaultSections();
                return;
            }
            // Without an app state or a member, no picker is created, so the click only logs the
            // SHOW event.
            if (sectionRow.outer.appState != null && sectionRow.outer.appState.member != null)
                new SelectEmojiGridDialog(sectionRow.outer.appState.member, sectionRow.activity, null);
        }
        catch (Exception e) {
            sectionRow.outer.app.logError(logTag, e, null);
        }
    }
}
