package com.torrenia.mobility.levmobility;

/**
 * Runnable that shows the host's privacy settings dialog
 */

public class DialogRunnable implements Runnable {
    @Override
    public void run() {
        // Builds and shows a new dialog from the host's existing PrivacySettingsDialog.
        host.privacySettingsDialog.showDialog();
    }

    public DialogRunnable(Host host) {
        this.host = host;
    }

    public final Host host;

}
