/*
 * When run, zeroes the settings section's unacknowledged, alert and unacknowledged-alert counters,
 * points the section at the fragment's page state and refreshes the fragment. It skips everything
 * when the app has no main activity and logs any exception with the tag.
 */
package com.torrenia.mobility.levmobility;

public class VrootResetRunnable implements Runnable {
    public final String tag;
    public final PageFragment activity;
    public VrootResetRunnable(
            PageFragment aResult, final String aTag) {
        activity = aResult;
        tag = aTag;
    }

    @Override
    public void run() {
        if (activity.app.mainActivity == null) return;
        try {
            final DialogFactory.SettingsSection section = activity.groupSections.settingsSection;
            section.activity=activity.pageState;
            // These are the counters StoryEventsPostRunnable fills from a cursor, reset here as
            // for an empty list.
            section.unackCount=0;
            section.alertCount=0;
            section.unackAlertCount=0;
            activity.refresh();
            activity.refresh();

        }
        catch (Exception err) {
            activity.app.logError(tag+"vroot.post.run: ", err, null);
        }
    }
}
