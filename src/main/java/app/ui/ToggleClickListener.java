/*
 * Click handler that flips JourneyDialog.sendNearPlaceSms, since XOR with true inverts a boolean,
 * and then re-renders the SMS fields for the new state.
 */
package app.ui;

import android.view.View;
import com.torrenia.mobility.levmobility.JourneyDialog;

public class ToggleClickListener implements android.view.View.OnClickListener {
    public final JourneyDialog journeyDialog;

    @Override
    public void onClick(View view)
    {
        journeyDialog.sendNearPlaceSms ^= true;
        journeyDialog.renderSmsFields();
    }

    public ToggleClickListener(JourneyDialog journeydialog)
    {
        journeyDialog = journeydialog;
    }
}
