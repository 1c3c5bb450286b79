package com.torrenia.mobility.levmobility;

import android.view.View;

/**
 * Consumes clicks without acting. Its constructor arguments are ignored.
 */
public class EmptyPanelClickListener implements View.OnClickListener {

    public EmptyPanelClickListener(GroupSections.BlankGroupSection blankSection, GroupSections groupSections) { }

    @Override
    public void onClick(View v)
    {

    }
}
