/*
 * Click handler that flips a layout between VISIBLE and GONE; an INVISIBLE layout counts as not
 * visible and becomes VISIBLE.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.LinearLayout;

public class ToggleVisibilityListener implements View.OnClickListener {
    public final LinearLayout layout;

    public ToggleVisibilityListener(final DialogFactory outer, final LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(final View v) {
        layout.setVisibility(layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
