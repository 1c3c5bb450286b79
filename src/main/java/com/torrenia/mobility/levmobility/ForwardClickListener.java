/*
 * Forwards a click to the settings section, which then collects its event type filter; the factory
 * argument is not kept.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class ForwardClickListener implements View.OnClickListener
{
    public final DialogFactory.SettingsSection holder;

    public ForwardClickListener(DialogFactory.SettingsSection holderArg, DialogFactory factoryArg)
    {

        holder = holderArg;
    }

    @Override
    public void onClick(View v)
    {
        holder.collectEventTypeFilter();
    }
}
