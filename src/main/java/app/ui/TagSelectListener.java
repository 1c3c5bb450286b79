/*
 * Radio handler that sets the journey dialog's distance threshold from the 2000 radio's tag and
 * re-renders the SMS fields.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class TagSelectListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public TagSelectListener(JourneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold an Integer, or the cast throws.
        owner.distanceThreshold = (Integer) owner.distance2000Radio.getTag();
        owner.renderSmsFields();
    }
}
