/*
 * Click listener whose handler does nothing; the constructor keeps neither of its arguments.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class FavouritesNoOpClickListener implements View.OnClickListener {
    public FavouritesNoOpClickListener(DialogFactory.FavouritesSection section, DialogFactory groups) {
    }

    @Override
    public void onClick(View view) {

    }
}
