/*
 * Click listener for the pending section that takes no action when clicked.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class IdleClickListener implements View.OnClickListener {
    public IdleClickListener(DialogFactory.PendingSection holder, DialogFactory groupSections) {
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
    }
}
