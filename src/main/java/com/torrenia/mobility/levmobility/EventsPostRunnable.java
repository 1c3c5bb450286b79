/*
 * Posted to the root view's queue by EventsRenderRunnable to refresh the settings section's filter
 * toggles; any exception is logged under the render tag plus a suffix instead of escaping the
 * posted task.
 */
package com.torrenia.mobility.levmobility;

public class EventsPostRunnable implements Runnable {
    public final EventsRenderRunnable outer;
    public final DialogFactory.SettingsSection section;

    public EventsPostRunnable(final EventsRenderRunnable outer, final DialogFactory.SettingsSection section) {
        this.outer = outer;
        this.section = section;
    }

    @Override
    public void run() {
        try {
            section.updateFilterToggles();
        } catch (Exception eRun) {
            outer.outer.app.logError(outer.tag.concat("vroot.post.run renderFilterButtons: "), eRun, null);
        }
    }
}
