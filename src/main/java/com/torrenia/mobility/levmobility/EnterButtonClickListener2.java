/*
 * Forwards a press on the keypad's enter toggle to the host dialog's enter button, after
 * unchecking the toggle and logging the click.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

public class EnterButtonClickListener2 implements View.OnClickListener {
    public final GroupLinkDialog.NumericKeypad enterRow;
    public final String logTag;

    /**
     * The host argument is not stored; the host dialog is reached through the keypad's own host
     * field.
     */
    public EnterButtonClickListener2(GroupLinkDialog.NumericKeypad enterRow, GroupLinkDialog host, String logTag) {
        this.enterRow = enterRow;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {
        enterRow.btnEnter.setChecked(false);
        enterRow.app.logEvent(logTag, "pressed btnEnter", Analytics.CLICK, R.id.btnEnter);
        enterRow.host.dialog.enterButton.performClick();
    }
}
