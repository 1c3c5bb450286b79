package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class GroupSectionEmojiClickListener implements View.OnClickListener {
    public final DialogFactory.EmojiViews sectionRow;
    public final String logTag;

    public GroupSectionEmojiClickListener(DialogFactory.EmojiViews sectionRow, DialogFactory host, String logTag) {
        this.sectionRow = sectionRow;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        // Exceptions are logged here and never leave the click handler.
        try {
            // A visible detail layout means this tap hides it by restoring the default sections.
            boolean hide = (sectionRow.detailLayout.getVisibility() == View.VISIBLE);
            sectionRow.host.app.logAction(logTag, "pressed llGroupSectionEmoji" + (hide ? " HIDE" : " SHOW"),
                    Lev_Debug.Analytics.CLICK, R.id.llGroupSectionEmoji);
            if (hide) {
                if (sectionRow.host.app.debugOptions.verbose) {
                    sectionRow.host.app.logAction(logTag, "renderSectionsDefault via llGroupSectionEmoji HIDE",
                            Lev_Debug.Analytics.CLICK, R.id.llGroupSectionEmoji);
                }
                sectionRow.host.renderDefaultSections();
                return;
            }
            // Without app state or a member, the tap only logs and shows nothing.
            if (sectionRow.host.appState != null && sectionRow.host.appState.member != null)
                new SelectEmojiGridDialog(sectionRow.host.appState.member, sectionRow.activity, null);
        }
        catch (Exception e) {
            sectionRow.host.app.logError(logTag, e, null);
        }
    }
}
