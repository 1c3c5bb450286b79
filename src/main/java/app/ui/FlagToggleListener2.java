/*
 * Click handler that flips the journey dialog's late-arrival alert flag and redraws the ETA area
 * using the current etaTime.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class FlagToggleListener2 implements View.OnClickListener {
    public final JourneyDialog host;

    public FlagToggleListener2(JourneyDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.lateArriveAlertEnabled = !host.lateArriveAlertEnabled;
        host.renderEta(host.etaTime);
    }
}
