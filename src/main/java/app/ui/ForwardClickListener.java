/*
 * Click handler that relays a press to the journey dialog's adjust-ETA text view, so that view's
 * own click listener runs synchronously.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class ForwardClickListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public ForwardClickListener(JourneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.adjustEtaText.performClick();
    }
}
