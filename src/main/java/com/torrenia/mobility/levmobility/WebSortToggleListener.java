package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class WebSortToggleListener implements View.OnClickListener {

    public final DialogFactory.WebMemberRow parent;

    public final String logTag;

    public WebSortToggleListener(DialogFactory.WebMemberRow root, DialogFactory factory, String logTag) {
        this.parent = root;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        parent.factory.app.d(logTag,"pressed tbWebSort",EventLog.AppLogger.USER_ACTION,R.id.tbWebSort);
        parent.sortButton.setChecked(false);
        // The PageControls constructor does the work, so nothing keeps the new object.
        new PageControls(parent.factory.mainScreen,null,null,null,parent.factory.app.mainActivity,true);
    }
}
