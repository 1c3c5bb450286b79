/*
 * Sets the late-arrival minutes from the fourth late-arrive radio's tag, then re-renders the ETA
 * from the current etaTime.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class SelectTagClickListener implements View.OnClickListener {
    public final JourneyDialog dialog;

    public SelectTagClickListener(JourneyDialog journeyDialog) {
        this.dialog = journeyDialog;
    }

    @Override
    public void onClick(View view) {
        // The tag must hold an Integer: a null tag fails on intValue and any other type fails the
        // cast.
        this.dialog.lateArriveMinutes = ((Integer) this.dialog.lateArrive4Radio.getTag()).intValue();
        this.dialog.renderEta(this.dialog.etaTime);
    }
}
