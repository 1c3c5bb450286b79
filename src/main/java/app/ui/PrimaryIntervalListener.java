/*
 * Click handler that copies the first late-arrival radio's minute value into the journey dialog
 * and redraws the ETA.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class PrimaryIntervalListener implements View.OnClickListener {
    public final JourneyDialog dialog;

    public PrimaryIntervalListener(JourneyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer; a null or differently typed tag throws when unboxed here.
        dialog.lateArriveMinutes = (int)dialog.lateArrive1Radio.getTag();
        dialog.renderEta(dialog.etaTime);
    }
}
