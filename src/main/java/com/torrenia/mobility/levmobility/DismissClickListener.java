/*
 * Closes the dialog of the given TipMenuDialog whenever the view this listener is attached to is
 * clicked.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {

    public final TipMenuDialog menu;

    public DismissClickListener(TipMenuDialog menu) {

        this.menu = menu;
    }

    @Override
    public void onClick(View v) {

        menu.dialog.dismiss();
    }
}
