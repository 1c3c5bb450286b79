package com.torrenia.mobility.levmobility;

import android.view.View;

/**
 * Click listener that does nothing. Its constructor arguments are ignored.
 */
public class NoopClickListener implements View.OnClickListener {
    public void onClick(View view) {
    }

    public NoopClickListener(DialogFactory.GroupLinksHolder owner, DialogFactory factory) {
    }
}
