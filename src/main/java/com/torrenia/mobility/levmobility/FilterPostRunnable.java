/*
 * Posted to the root view by FilterRenderRunnable; any exception raised while touching the group
 * settings section is caught and logged with the render tag plus a suffix, so it never escapes the
 * posted task.
 */
package com.torrenia.mobility.levmobility;

public class FilterPostRunnable implements Runnable {
    public final FilterRenderRunnable outer;
    public final DialogFactory.GroupSettingsSection section;

    public FilterPostRunnable(final FilterRenderRunnable outer, final DialogFactory.GroupSettingsSection section) {
        this.outer = outer;
        this.section = section;
    }

    @Override
    public void run() {
        try {
            section.getClass(); //only checks that the section is set
        } catch (Exception eRun) {
            outer.outer.app.logError(outer.tag.concat("vroot.post.run renderFilterButtons: "), eRun, null);
        }
    }
}
