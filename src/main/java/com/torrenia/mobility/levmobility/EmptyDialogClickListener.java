/*
 * No-op click listener; the map section and dialog factory passed to its constructor are not kept.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class EmptyDialogClickListener implements View.OnClickListener {

    public EmptyDialogClickListener(DialogFactory.MapSection mapSection, DialogFactory groupSections ) { }

    @Override
    public void onClick(View v) { }
}
