package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

/**
 * Returns the code entry to its blank state: prompt restored, value emptied, both status messages
 * hidden, and Enter and Done disabled.
 */
public class ResetCodeClickListener implements View.OnClickListener {
    public final CodeEntryPanel.CodeEntryFields holder;

    public ResetCodeClickListener(CodeEntryPanel.CodeEntryFields holder, CodeEntryPanel panel) {
        this.holder = holder;
    }

    @Override
    public void onClick(View btnCodeWebview) {
        holder.clearButton.setChecked(false);
        holder.prompt.setText(holder.panel.resources.getString(R.string.keypad_6_digit_code_required));
        holder.valueText.setText("");
        holder.panel.okText.setVisibility(View.GONE);
        holder.panel.errorText.setVisibility(View.GONE);
        holder.enterButton.setEnabled(false);
        holder.panel.dialog.done.setEnabled(false);
    }
}
