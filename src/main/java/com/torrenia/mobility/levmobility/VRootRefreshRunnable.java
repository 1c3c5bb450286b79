/*
 * Posted to clear a page fragment's group settings task lists. It removes every child view from
 * the due, ended, scheduled, not-scheduled, other and disabled task containers. It then
 * invalidates each container and the section's detail view so they redraw. Any exception is logged
 * instead of being thrown out of run.
 */
package com.torrenia.mobility.levmobility;

public class VRootRefreshRunnable implements Runnable
{
    public final String tag;
    public final PageFragment owner;
    public VRootRefreshRunnable(PageFragment ma_, String ptag) { this.owner = ma_; this.tag = ptag; }

    @Override
    public void run()
    {
        try
        {
            DialogFactory.GroupSettingsSection settingsSec = owner.groupSections.groupSettings;
            // removeAllViews requests a layout pass, and the invalidate calls below
            // trigger the redraw.
            settingsSec.dueContainer.removeAllViews();
            settingsSec.endedContainer.removeAllViews();
            settingsSec.scheduledContainer.removeAllViews();
            settingsSec.notScheduledContainer.removeAllViews();
            settingsSec.otherTasksContainer.removeAllViews();
            settingsSec.disabledTasksContainer.removeAllViews();

            // Invalidation happens only after all six containers are emptied.
            settingsSec.dueContainer.invalidate();
            settingsSec.endedContainer.invalidate();
            settingsSec.scheduledContainer.invalidate();
            settingsSec.notScheduledContainer.invalidate();
            settingsSec.otherTasksContainer.invalidate();
            settingsSec.disabledTasksContainer.invalidate();
            settingsSec.detail.invalidate();
        }
        catch (Exception eb)
        {
            // The log tag is the given tag followed by "vroot.post.run: ".
            owner.app.logError(tag.concat("vroot.post.run: "), eb, null);
        }
    }
}
