package com.torrenia.mobility.levmobility;

import android.view.View;

/** Syncs the page's group with the server, then loads the page again. */
public class RunTaskClickListener implements View.OnClickListener {

    public final PageFragment owner;

    public RunTaskClickListener(PageFragment host) {
        this.owner = host;
    }

    @Override
    public void onClick(View v) {
        owner.new SyncTask(null).execute(new String[]{""});
    }
}
