package ui;

import android.view.View;

import com.torrenia.mobility.levmobility.ActionStore;
import com.torrenia.mobility.levmobility.JourneyDialog;

/**
 * The journey dialog's "from place" text: the selected place's own contact becomes the SMS
 * recipient. A place without a contact phone leaves the recipient as it is.
 */
public class FromPlaceClickListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public FromPlaceClickListener(JourneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.selectedPlaceRadio == null) return;
        ActionStore.PlaceTable.PlaceEntry place = (ActionStore.PlaceTable.PlaceEntry) owner.selectedPlaceRadio.getTag();
        if (place == null || place.contactPhone == null || place.contactPhone.length() == 0) return;
        owner.smsRecipientName = (place.contactName == null) ? "" : place.contactName;
        owner.smsRecipientPhone = place.contactPhone;
        owner.searchLayout.setVisibility(View.GONE);
        owner.renderSmsFields();
    }
}
