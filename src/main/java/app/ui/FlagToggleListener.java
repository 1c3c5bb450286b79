/*
 * Click handler that flips the journey dialog's send-end-SMS flag and re-renders the SMS fields so
 * that they show the new state.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class FlagToggleListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public FlagToggleListener(JourneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.sendEndSms = !owner.sendEndSms;
        owner.renderSmsFields();
    }
}
