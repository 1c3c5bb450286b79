/*
 * A click listener that keeps neither of its constructor arguments and does nothing when clicked.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class NoOpClickListener4 implements View.OnClickListener {

    public NoOpClickListener4(
        DialogFactory.SettingsSection sectionSettings,
        DialogFactory parent) {

    }

    @Override
    public void onClick(View v) {
    }
}
