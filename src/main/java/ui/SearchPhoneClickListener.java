package ui;

import android.view.View;

import com.torrenia.mobility.levmobility.JourneyDialog;

/**
 * The journey dialog's "search phone" text: opens or closes the search panel; the phone number
 * can be typed only while it is open.
 */
public class SearchPhoneClickListener implements View.OnClickListener {
    public final JourneyDialog owner;

    public SearchPhoneClickListener(JourneyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.searchLayout.setVisibility(owner.searchLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        owner.smsPhoneEdit.setEnabled(owner.searchLayout.getVisibility() == View.VISIBLE);
    }
}
