/*
 * When the launcher's filter panel is expanded, resets its filters and opens it again; a collapsed
 * panel is left untouched.
 */
package com.torrenia.mobility.levmobility;

public class DeferredActionRunnable implements Runnable {
    public final ActionLauncher launcher;

    public DeferredActionRunnable(ActionLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        DialogFactory.GroupSettingsSection w = launcher.currentState.dialogFactory.filterPanel;
        if (!w.expanded) {
            return;
        }
        w.resetFilters();
        w.open();
    }
}
