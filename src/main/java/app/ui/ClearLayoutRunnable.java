package app.ui;

import com.torrenia.mobility.levmobility.StoryFilterMemberDialog;

/**
 * Empties the member list of the story's member filter when the group has no members to list.
 */
public class ClearLayoutRunnable implements Runnable {

    public final StoryFilterMemberDialog owner;

    public ClearLayoutRunnable(StoryFilterMemberDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // removeAllViewsInLayout does not request a layout pass, so one is requested here.
        owner.memberListLayout.removeAllViewsInLayout();
        owner.memberListLayout.requestLayout();
        owner.memberListLayout.invalidate();
    }
}
