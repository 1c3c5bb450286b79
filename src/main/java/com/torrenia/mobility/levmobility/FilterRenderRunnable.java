/*
 * Re-renders a page's group settings section. It posts FilterPostRunnable on the root view, and
 * when the section is expanded it shows the loading state and schedules a list scroll. It then
 * renders the settings and updates the layout. Exceptions are logged, and loading is cleared
 * afterward unless the main activity is missing.
 */
package com.torrenia.mobility.levmobility;

public class FilterRenderRunnable implements Runnable {
    public final PageFragment outer;
    public final String tag;

    public FilterRenderRunnable(final PageFragment outer, final String tag) {
        this.outer = outer;
        this.tag = tag;
    }

    @Override
    public void run()  {
        if (outer.app.mainActivity == null) return; //main activity not available
        try {
            if (outer.rootView != null) {
                final DialogFactory.GroupSettingsSection section = outer.pageState.fragment.groupSections.groupSettingsSection;
                outer.rootView.post(new FilterPostRunnable(this, section));
                if (section.expanded) {
                    outer.showLoading(true);
                    outer.eventList.scrollDelayed(200);
                }
                PageFragment.renderGroupSettings(outer);
                outer.updateLayout();
            }
        } catch (Exception eRun) {
            outer.app.logError(tag, eRun, null);
        }
        outer.showLoading(false);
    }
}
