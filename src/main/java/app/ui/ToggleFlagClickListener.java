/*
 * Flips the journey dialog's SMS sending flag on each click, then re-renders the SMS fields to
 * match the new value.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class ToggleFlagClickListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public ToggleFlagClickListener(JourneyDialog journeyDialog) {
        this.owner = journeyDialog;
    }

    @Override
    public void onClick(View view) {
        this.owner.sendSmsEnabled = !this.owner.sendSmsEnabled;
        this.owner.renderSmsFields();
    }
}
