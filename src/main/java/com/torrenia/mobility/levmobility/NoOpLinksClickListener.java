/*
 * Ignores every click; the constructor keeps neither of its arguments.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class NoOpLinksClickListener implements View.OnClickListener {
    public void onClick(View view) {
    }

    public NoOpLinksClickListener(DialogFactory.GroupLinksSection owner, DialogFactory factory) {
    }
}
