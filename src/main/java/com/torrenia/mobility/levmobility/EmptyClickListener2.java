/*
 * Click listener that ignores every click; its constructor takes a phones section and an owner but
 * stores neither.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class EmptyClickListener2 implements View.OnClickListener {

    public EmptyClickListener2(DialogFactory.PhonesSection phonesSection, DialogFactory owner) {
    }

    @Override
    public void onClick(View view) {
        //Clicks are ignored
    }

}
