package ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

/**
 * The third late-arrival option (120 minutes): its radio's Integer tag becomes the late-arrival
 * delay, and the ETA section is drawn again.
 */
public class LateArriveOption3Listener implements View.OnClickListener {
    public final JourneyDialog dialog;

    public LateArriveOption3Listener(JourneyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.lateArriveMinutes = (int) dialog.lateArrive3Radio.getTag();
        dialog.renderEta(dialog.etaTime);
    }
}
