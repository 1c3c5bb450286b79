/*
 * Click listener that flips its target text between visible and gone; the loader argument is not
 * stored.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.TextView;

public class ToggleVisibilityClickListener implements View.OnClickListener {

    public final TextView targetView;

    public ToggleVisibilityClickListener(MemberDialog loader, TextView targetView) {

        this.targetView = targetView;
    }

    @Override
    public void onClick(View view) {
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
        this.targetView.setVisibility(this.targetView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
