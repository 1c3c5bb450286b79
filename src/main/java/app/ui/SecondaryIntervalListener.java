/*
 * Click handler that copies the second late-arrival radio's minute value into the journey dialog
 * and redraws the ETA.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class SecondaryIntervalListener implements View.OnClickListener {
    public final JourneyDialog dialog;

    public SecondaryIntervalListener(JourneyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer; a null or differently typed tag throws when unboxed here.
        dialog.lateArriveMinutes = (int)dialog.lateArrive2Radio.getTag();
        dialog.renderEta(dialog.etaTime);
    }
}
