/*
 * Turns a long press into a click on the holder's blank layout and returns true to consume it; the
 * presenter argument is not stored.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class HelperLongClickListener implements View.OnLongClickListener {

    public final DialogFactory.BlankGroupSection holder;

    public HelperLongClickListener(DialogFactory.BlankGroupSection holder, DialogFactory presenter) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        holder.blankLayout.performClick();
        return true;
    }

}
