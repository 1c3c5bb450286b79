/*
 * A click listener that does nothing; its constructor ignores both arguments and keeps no state.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class PlaceholderClickListener implements View.OnClickListener {
    public void onClick(View view) {
        return;
    }


    public PlaceholderClickListener(DialogFactory.PatientsSection owner, DialogFactory factory) {
    }
}
