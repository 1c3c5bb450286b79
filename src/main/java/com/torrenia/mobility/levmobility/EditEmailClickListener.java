/*
 * Reacts to the email edit toggle on a member row. The toggle is unchecked at once, so it acts as
 * a push button. When the group state allows editing and this listener's allowed flag is false, an
 * AppHelper is opened for the member held in the toggle's tag. When editing is not allowed, a
 * MessageDialog is built with the email-address question, a close button and the main activity as
 * its host.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class EditEmailClickListener implements View.OnClickListener {

    public final DialogFactory presenter;
    public final ToggleButton toggle;
    public final boolean allowed;
    public final String tag;
    public final boolean useSecondaryType;

    @Override
    public void onClick(View v) {
        toggle.setChecked(false);
        if (presenter.mainScreen.groupState.canEdit) {
            // With allowed true and editing permitted, the tap does nothing beyond unchecking the
            // toggle.
            if (!allowed) {
                presenter.app.logEvent(tag, "pressed tbEditEmail", AppLogger.CATEGORY_UI, R.id.tbEditEmail);
                // The toggle's tag must hold a Lev_ThisApplication.GroupItem or the cast throws;
                // the last argument is 2 when useSecondaryType is set, otherwise 4.
                new AppHelper(presenter.mainScreen, (Lev_ThisApplication.GroupItem) toggle.getTag(), useSecondaryType ? 2 : 4);
            }
        } else {
            MessageDialog dialog = new MessageDialog(
                    presenter.resources.getString(R.string.yesno_email_address),
                    null,
                    presenter.resources.getString(R.string.yesno_email_address_ask),
                    null,
                    null,
                    null,
                    presenter.resources.getString(R.string.btn_close),
                    null,
                    null,
                    null,
                    presenter.app.mainActivity,
                    null);
        }
    }

    public EditEmailClickListener(DialogFactory presenter, ToggleButton toggle, boolean allowed, String tag, boolean useSecondaryType) {
        this.presenter = presenter;
        this.toggle = toggle;
        this.allowed = allowed;
        this.tag = tag;
        this.useSecondaryType = useSecondaryType;
    }

}
