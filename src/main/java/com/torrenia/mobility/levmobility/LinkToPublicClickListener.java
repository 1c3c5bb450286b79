/*
 * Handles a tap on the link-to-public button: it logs the press with the button's id and clears
 * the toggle's checked state, and does nothing else.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class LinkToPublicClickListener implements View.OnClickListener
{
    public final String tag;
    public final DialogFactory.GroupLinksSection holder;

    @Override
    public void onClick(View v)
    {
        holder.app().logDebug(tag, "pressed tbLinkToPublic", AppLogger.LOG_LEVEL, R.id.tbLinkToPublic);
        // Unchecking right away means the toggle never stays on after a tap.
        holder.mbLinkToPublic.setChecked(false);
    }

    public LinkToPublicClickListener(DialogFactory.GroupLinksSection holderArg, DialogFactory factoryArg, String tagArg)
    {

        holder = holderArg;
        tag = tagArg;
    }
}
