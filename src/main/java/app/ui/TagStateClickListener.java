/*
 * Click handler like TagSelectClickListener, but it reads distance500Radio's Integer tag into
 * distanceThreshold before re-rendering the SMS fields; a null or non-Integer tag throws.
 */
package app.ui;

import android.view.View;
import com.torrenia.mobility.levmobility.JourneyDialog;

public class TagStateClickListener implements android.view.View.OnClickListener {
    public final JourneyDialog journeyDialog;

    @Override
    public void onClick(View view)
    {
        journeyDialog.distanceThreshold = ((Integer)journeyDialog.distance500Radio.getTag()).intValue();
        journeyDialog.renderSmsFields();
    }

    public TagStateClickListener(JourneyDialog journeydialog)
    {
        journeyDialog = journeydialog;
    }
}
