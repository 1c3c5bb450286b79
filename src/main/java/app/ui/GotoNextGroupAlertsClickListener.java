/*
 * Handles the alerts floating button. Starting from the current group page, it cycles once through
 * the group pages looking for an active group with alerts, and switches the pager there with that
 * group's alerts shown. The button's toggle is checked while this runs and unchecked at the end.
 * If no active group with alerts is found, the menu button's long-click runs instead.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.DialogFactory;
import com.torrenia.mobility.levmobility.LevActivity_Main;
import com.torrenia.mobility.levmobility.PageFragment;

import core.AppLogger;

public class GotoNextGroupAlertsClickListener implements View.OnClickListener {
    public final LevActivity_Main activity;
    public final String returnPageName;

    public GotoNextGroupAlertsClickListener(LevActivity_Main levActivity_Main, String str) {
        this.activity = levActivity_Main;
        this.returnPageName = str;
    }

    @Override
    public void onClick(View view) {
        this.activity.alertsFabToggle.setChecked(true);
        this.activity.app.logEvent(this.returnPageName, "pressed tbFabAlerts", AppLogger.LEVEL_PRESS, R.id.tbFabAlerts);
        LevActivity_Main activity = this.activity;
        String.format("%s.GotoNextGroupPageEventsAlerts: ", "LevActivity_Main");
        try {
            int lastPage = activity.lastGroupPage;
            int page = activity.firstGroupPage;
            // Inclusive count: pages 2 to 5 give 4 tries.
            int pageCount = lastPage - page + 1;
            int current = activity.currentPage;
            // Clamps the start into range. With first 2, last 5 and current 0 the walk starts at
            // 2; with current 7, start exceeds last and page stays at first, 2.
            int start = current < page ? page : current;
            if (start <= lastPage) {
                page = start;
            }
            if (page != current) {
                activity.viewPager.setCurrentItem(page);
            }
            // Walk the group pages once, starting at the current one, looking for a group with alerts
            DialogFactory.Filter filter = null;
            for (int tried = 0; tried < pageCount; tried++) {
                PageFragment fragment = (PageFragment) activity.pagerAdapter.getPageFragment(page);
                LevActivity_Main.GroupInfo info = fragment.groupInfo;
                if (!info.inactive && activity.app.database.events.countAlerts(info.groupId) > 0L) {
                    filter = fragment.groupSections.filter;
                    // A group already on screen with its alerts shown is skipped, so repeated
                    // presses move on. filter keeps that group's value, so the filter update below
                    // still runs even without a break.
                    if (page != activity.currentPage || !filter.alertsShown) {
                        activity.viewPager.setCurrentItem(page);
                        fragment.groupSections.showAlerts();
                        break;
                    }
                }
                page++;
                if (page > activity.lastGroupPage) {
                    page = activity.firstGroupPage;
                }
            }
            // Turns the filter to alerts only, with events off, for the group that was found.
            if (filter != null) {
                filter.eventsToggle.setChecked(false);
                filter.alertsToggle.setChecked(true);
                filter.applyFilter();
            } else {
                activity.fabMenuButton.performLongClick();
            }
        } catch (Exception e) {
            // A failure is only printed; the toggle is still reset below.
            e.printStackTrace();
        }
        this.activity.alertsFabToggle.setChecked(false);
    }
}
