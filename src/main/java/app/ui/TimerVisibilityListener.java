/*
 * Click handler that opens or closes the journey dialog's date-time adjust area and re-renders the
 * SMS fields after either change.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class TimerVisibilityListener implements View.OnClickListener {
    public final JourneyDialog host;

    public TimerVisibilityListener(JourneyDialog host, String tag) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Opening loads the ETA from etaText's tag; closing only hides the layout and leaves
        // etaTime as it is.
        if (host.datetimeAdjustLayout.getVisibility() != View.VISIBLE) {
            host.datetimeAdjustLayout.setVisibility(View.VISIBLE);
            // The tag must be a Long or null; any other type throws ClassCastException here.
            host.etaTime = (Long) host.etaText.getTag();
            if (host.etaTime == null) {
                // Default to one hour from now
                host.etaTime = host.timeHelper.now() + 3600000L;
            }
            host.renderEta(host.etaTime);
        } else {
            host.datetimeAdjustLayout.setVisibility(View.GONE);
        }
        // Runs on both open and close, so the SMS fields always reflect the new visibility.
        host.renderSmsFields();
    }
}
