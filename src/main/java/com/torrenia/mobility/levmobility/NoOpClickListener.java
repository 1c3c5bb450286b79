/*
 * Ignores every click; the constructor keeps neither of its arguments.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
	public NoOpClickListener(DialogFactory.SensorSection holder, DialogFactory dialogFactory) { }
    @Override
    public void onClick(View v) { }
}
