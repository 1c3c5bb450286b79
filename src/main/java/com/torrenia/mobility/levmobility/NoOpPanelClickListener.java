/*
 * Click listener that ignores every click. Its constructor takes a places section and a host but
 * keeps neither.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class NoOpPanelClickListener implements View.OnClickListener {
    public NoOpPanelClickListener(DialogFactory.PlacesSection panel, DialogFactory host) {
        // no fields
    }

    @Override
    public void onClick(View v) {
        // No-op
    }
}
