/*
 * Click listener whose click does nothing; its constructor ignores the web section and dialog
 * factory.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class EmptyClickListener3  implements View.OnClickListener {

    public EmptyClickListener3 (DialogFactory.WebSection memberRow, DialogFactory groupSections ) { }

    @Override
    public void onClick(View v) { }
}
