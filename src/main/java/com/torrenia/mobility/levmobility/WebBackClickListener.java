package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.BaseApplication;

public class WebBackClickListener implements View.OnClickListener {
    public final DialogFactory.WebMemberRow holder;
    public final String logTag;

    public WebBackClickListener(DialogFactory.WebMemberRow holder, DialogFactory panel, String logTag) {
        this.holder = holder;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View tbOpenAppLauncher) {
        holder.factory.app.logEvent(logTag, "pressed tbWebBack", BaseApplication.LOG_UI, R.id.tbWebBack);
        // Unchecking makes the toggle act as a one-shot button.
        holder.backButton.setChecked(false);
        // Only an expanded row has sections to collapse; otherwise the press is just logged.
        if (holder.isExpanded)
            holder.factory.renderDefaultSections();
    }
}
