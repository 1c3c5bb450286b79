/*
 * Shows the app's contact search with the journey's apply-contact runnable, constructing a
 * SearchContactsDialog first when none exists, then hides the journey's search row and disables
 * its phone field.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class OpenPanelListener implements View.OnClickListener {
    public final JourneyDialog target;

    public OpenPanelListener(final JourneyDialog target, final String tag) {
        this.target = target;
    }

    @Override
    public void onClick(final View v) {
        if (target.app.contactSearch == null) {
            new SearchContactsDialog(target.journeyHolder);
        }
        target.app.contactSearch.showDialog(target.applyContactRunnable, 0, null);
        target.searchLayout.setVisibility(View.GONE);
        target.smsPhoneEdit.setEnabled(false);
    }
}
