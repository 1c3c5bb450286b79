package com.torrenia.mobility.levmobility;

import android.view.View;

public class RunTaskClickListener implements View.OnClickListener {

    public final TaskHost owner;

    public RunTaskClickListener(TaskHost host) {
        this.owner = host;
    }

    @Override
    public void onClick(View v) {
        owner.new RunTask(null).execute(new String[]{""});
    }
}
