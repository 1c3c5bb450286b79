/*
 * Consumes clicks without acting on them; the constructor stores none of its arguments.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class NoOpClickListener3 implements View.OnClickListener {

    public NoOpClickListener3(DialogFactory.ContactsSection holder, DialogFactory dialogFactory) { }

    @Override
    public void onClick(View v) { /* DO NOTHING */ }
}
