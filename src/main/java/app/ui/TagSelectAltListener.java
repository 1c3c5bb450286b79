/*
 * Radio handler that sets the journey dialog's distance threshold from the 5000 radio's tag and
 * re-renders the SMS fields.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class TagSelectAltListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public TagSelectAltListener(JourneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold an Integer, or the cast throws.
        owner.distanceThreshold = (Integer) owner.distance5000Radio.getTag();
        owner.renderSmsFields();
    }
}
