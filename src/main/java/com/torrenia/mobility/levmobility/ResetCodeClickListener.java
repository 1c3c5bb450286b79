/*
 * Clears the numeric keypad. It restores the six-digit prompt, empties the entered value and hides
 * both the ok and error messages. It also disables both Enter and done, so nothing can be
 * submitted from the empty field.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class ResetCodeClickListener implements View.OnClickListener {
    public final JoinGroupDialog.NumericKeypad holder;
    public final JoinGroupDialog panel;

    public ResetCodeClickListener(JoinGroupDialog.NumericKeypad holder, JoinGroupDialog panel) {
        this.holder = holder;
        this.panel = panel;
    }

    @Override
    public void onClick(View btnCodeWebview) {
        holder.clearButton.setChecked(false);
        holder.prompt.setText(panel.resources.getString(R.string.keypad_6_digit_code_required));
        holder.valueText.setText("");
        panel.okText.setVisibility(View.GONE);
        panel.errorText.setVisibility(View.GONE);
        holder.enterButton.setEnabled(false);
        panel.dialog.done.setEnabled(false);
    }
}
