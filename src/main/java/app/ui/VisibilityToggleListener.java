/*
 * Shows or hides a JourneyDialog's date-time adjust panel, seeding and rendering an ETA when the
 * panel opens, and refreshes the SMS fields after either change.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class VisibilityToggleListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public VisibilityToggleListener(JourneyDialog owner, String s) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.datetimeAdjustLayout.getVisibility() != View.VISIBLE) {

            owner.datetimeAdjustLayout.setVisibility(View.VISIBLE);
            // The ETA comes from etaText's tag, which must be a Long or null. With no tag it
            // defaults to now plus 3600000 ms, which is one hour.
            owner.etaTime = (Long) owner.etaText.getTag();
            if (owner.etaTime == null) {
                owner.etaTime = owner.timeHelper.getCurrentTimeMillis();
                owner.etaTime = owner.etaTime + 3600000;
            }
            owner.renderEta(owner.etaTime);
        } else {
            owner.datetimeAdjustLayout.setVisibility(View.GONE);
        }
        owner.renderSmsFields();
    }
}
