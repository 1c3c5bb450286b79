/*
 * On click, unchecks the settings section's ack-all toggle so it works as a one-shot button, then
 * calls the section's ackAllEvents.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ResetFilterClickListener implements View.OnClickListener
{
    public final DialogFactory.SettingsSection owner;
    public ResetFilterClickListener(DialogFactory.SettingsSection owner_, DialogFactory g)
    { this.owner = owner_; }

    @Override
    public void onClick(final View view)
    {
        owner.ackAllToggle.setChecked(false);
        owner.ackAllEvents();
    }
}
