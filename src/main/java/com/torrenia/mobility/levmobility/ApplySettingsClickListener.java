/*
 * Copies the member and place filters chosen in a story event menu dialog onto its screen, then
 * closes the dialog. The optional callback runs before any filter field is written. The section
 * refresh is posted to the menu layout, so it runs after this click handler has returned.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ApplySettingsClickListener implements View.OnClickListener {
    public final StoryEventMenuDialog row;
    public final Runnable afterClick;

    public ApplySettingsClickListener(StoryEventMenuDialog row, Runnable afterClick) {
        this.row = row;
        this.afterClick = afterClick;
    }

    @Override
    public void onClick(View v) {
        row.menuLayout.invalidate();

        if (afterClick != null) {
            afterClick.run();
        }

        // The member toggle is tested first, so when both member toggles are checked the event's
        // own member wins. With neither checked, both member filter fields become null.
        if (row.memberToggle.isChecked()) {
            row.screen.filterMemberId = row.event.memberId;
            row.screen.filterMemberName = row.event.memberName;
        } else if (row.objectMemberToggle.isChecked()) {
            row.screen.filterMemberId = row.event.objectMemberId;
            row.screen.filterMemberName = row.event.objectMemberName;
        } else {
            row.screen.filterMemberId = null;
            row.screen.filterMemberName = null;
        }

        if (row.placeToggle.isChecked()) {
            row.screen.filterPlaceId = row.event.placeId;
            row.screen.filterPlaceName = row.event.placeName;
            row.screen.filterPlaceIcon = row.event.placeIcon;
        } else {
            row.screen.filterPlaceId = null;
            row.screen.filterPlaceName = null;
            row.screen.filterPlaceIcon = null;
        }

        // Only refresh if expanded
        row.menuLayout.post(new Runnable() {
            @Override
            public void run() {
                // The expanded flag is read when the posted task runs, not at click time.
                if (row.screen.expanded) {
                    row.screen.refreshSection();
                }
            }
        });

        // The dialog is dismissed last, while the posted refresh is still pending.
        row.dialog.dismiss();
    }
}
