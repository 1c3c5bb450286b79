/*
 * Handles a press on the keyboard toggle. It unchecks the toggle and logs the press. It then asks
 * the input method manager to toggle the soft keyboard, but only when the manager exists and is
 * active. Finally it hides the keyboard tip and its arrow.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class KeyboardToggleListener implements View.OnClickListener {
    public final LevActivity_Start.StartPanel owner;
    public final String tag;

    public void onClick(View v) {
        owner.keyboardToggle.setChecked(false);
        owner.app.logEvent(tag, "pressed tbKeyboard", AppLogger.CATEGORY_UI, R.id.tbKeyboard);

        InputMethodManager imm = (InputMethodManager) owner.app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null manager or an inactive one leaves the keyboard alone, though the tip is still
        // hidden below.
        if ((imm != null) && (imm.isActive())) {
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        owner.keyboardTip.setVisibility(View.GONE);
        owner.keyboardTipArrow.setVisibility(View.GONE);
        owner.keyboardTip.setVisibility(View.GONE);
        owner.keyboardTipArrow.setVisibility(View.GONE);
    }

    /**
     * The context argument is accepted but not stored.
     */
    public KeyboardToggleListener(LevActivity_Start.StartPanel owner, LevActivity_Start context, String tag) {
        this.owner = owner;
        this.tag = tag;
    }
}
