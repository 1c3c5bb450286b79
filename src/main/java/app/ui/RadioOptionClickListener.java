/*
 * Radio handler that switches the journey dialog to free-text destination entry. It hides the
 * journey list, shows the text field and records this radio as the goto choice.
 */
package app.ui;

import android.view.View;
import android.widget.RadioButton;

import com.torrenia.mobility.levmobility.JourneyDialog;

public class RadioOptionClickListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public RadioOptionClickListener(JourneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        RadioButton radioButton = (RadioButton) v;
        owner.journeyListLayout.setVisibility(View.GONE);
        // Sets the goto type to 1 and clears any place radio, so only the free-text choice stays
        // selected.
        owner.gotoType = 1L;
        owner.freeTextNextPlaceEdit.setVisibility(View.VISIBLE);
        // The place name is copied from the field as it stands at the moment of the click.
        owner.gotoPlaceName = owner.freeTextNextPlaceEdit.getText().toString();
        owner.selectedGotoRadio = radioButton;
        owner.selectedPlaceRadio = null;
        owner.renderJourneyFields();
    }
}
