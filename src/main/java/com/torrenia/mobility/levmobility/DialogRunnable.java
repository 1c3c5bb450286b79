package com.torrenia.mobility.levmobility;

/**
 * Runnable that shows the host's privacy settings dialog
 */

public class DialogRunnable implements Runnable {
    @Override
    public void run() {
        // Builds and shows a new dialog from the host's existing PrivacySettingsDialog.
        if (host.privacySettingsDialog != null) host.privacySettingsDialog.showDialog();
    }

    public DialogRunnable(StoryFilterMemberDialog host) {
        this.host = host;
    }

    public final StoryFilterMemberDialog host;

}
