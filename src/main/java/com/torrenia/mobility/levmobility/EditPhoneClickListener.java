package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

/**
 * Phone edit toggle of a member row whose number is still to be entered ("+"). As with the email
 * toggle, those who may edit the group open the member editor for the contact (mode 2), and only
 * when allowed is false; others get an explanation with only a close button.
 */
public class EditPhoneClickListener implements View.OnClickListener {
    public final DialogFactory presenter;
    public final ToggleButton toggle;
    public final boolean allowed;
    public final String tag;

    public EditPhoneClickListener(DialogFactory presenter, ToggleButton toggle, boolean allowed, String tag) {
        this.presenter = presenter;
        this.toggle = toggle;
        this.allowed = allowed;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        toggle.setChecked(false);
        if (presenter.mainScreen.groupState.canEdit) {
            if (!allowed) {
                presenter.app.logEvent(tag, "pressed tbEditPhone", AppLogger.CATEGORY_UI, R.id.tbEditPhone);
                // The toggle's tag holds the row's GroupItem.
                new AppHelper(presenter.mainScreen, (Lev_ThisApplication.GroupItem) toggle.getTag(), 2);
            }
        } else {
            new MessageDialog(presenter.resources.getString(R.string.editmember_label_phone), null,
                    presenter.resources.getString(R.string.yesno_phone_number_ask), null, null, null,
                    presenter.resources.getString(R.string.btn_close), null, null, null,
                    presenter.app.mainActivity, null);
        }
    }
}
