/*
 * No-op click listener; its constructor discards the blank group section and dialog factory it
 * receives.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class EmptyPanelClickListener implements View.OnClickListener {

    public EmptyPanelClickListener(DialogFactory.BlankGroupSection blankSection, DialogFactory groupSections) { }

    @Override
    public void onClick(View v)
    {

    }
}
