package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class LinkToPublicClickListener implements View.OnClickListener
{
    public final String tag;
    public final DialogFactory.GroupLinksHolder holder;

    @Override
    public void onClick(View v)
    {
        holder.app().logDebug(tag, "pressed tbLinkToPublic", Utils.AppLogger.LOG_LEVEL, R.id.tbLinkToPublic);
        // Only unchecks the toggle; the press is logged and nothing else changes.
        holder.mbLinkToPublic.setChecked(false);
    }

    /**
     * The factory argument is not kept.
     */
    public LinkToPublicClickListener(DialogFactory.GroupLinksHolder holderArg, DialogFactory factoryArg, String tagArg)
    {

        holder = holderArg;
        tag = tagArg;
    }
}
