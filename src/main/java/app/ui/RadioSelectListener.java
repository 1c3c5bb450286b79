/*
 * Radio handler that switches the journey dialog back to picking from the journey list.
 */
package app.ui;

import android.view.View;
import android.widget.RadioButton;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class RadioSelectListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public RadioSelectListener(JourneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        RadioButton radioButton = (RadioButton) v;
        // Only visibility and the goto radio change here. gotoType, gotoPlaceName and
        // selectedPlaceRadio are left for renderJourneyFields to use as they are.
        owner.journeyListLayout.setVisibility(View.VISIBLE);
        owner.freeTextNextPlaceEdit.setVisibility(View.GONE);
        owner.selectedGotoRadio = radioButton;
        owner.renderJourneyFields();
    }
}
