/*
 * Click listener that ignores every click. Its constructor takes an emoji section and a host but
 * keeps neither.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class NoOpGroupClickListener implements View.OnClickListener {
    public NoOpGroupClickListener(DialogFactory.EmojiSection sectionRow, DialogFactory host) {
        // no fields
    }

    @Override
    public void onClick(View v) {
        // No-op
    }
}
