package ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

/**
 * The journey dialog's "send start SMS" check box: flips whether the start SMS goes out when the
 * journey is saved, then redraws the SMS fields.
 */
public class StartSmsClickListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public StartSmsClickListener(JourneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.sendStartSms = !owner.sendStartSms;
        owner.renderSmsFields();
    }
}
