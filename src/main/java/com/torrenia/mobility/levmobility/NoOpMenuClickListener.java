/*
 * Click listener that ignores every click. Its constructor takes a menu section and a host but
 * keeps neither.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class NoOpMenuClickListener implements View.OnClickListener {
    public NoOpMenuClickListener(DialogFactory.GroupMenuSection menuRow, DialogFactory host) {
        // no fields
    }

    @Override
    public void onClick(View v) {
        // No-op
    }
}
