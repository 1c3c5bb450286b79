/*
 * Opens the device's messaging app addressed to a member. The clicked toggle is unchecked, then an
 * ACTION_VIEW intent with an "smsto:" URI built from the member record's phone number is started
 * from the main activity. If the phone number or record is null, or no app handles the intent, the
 * exception is logged instead.
 */
package com.torrenia.mobility.levmobility;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ToggleButton;

public class SmsButtonClickListener implements View.OnClickListener {

    public final DialogFactory presenter;
    public final Lev_ThisApplication.GroupItem member;
    public final String tag;

    @Override
    public void onClick(View v) {
        // Action on short click in sms toggle button
        ((ToggleButton) v).setChecked(false);
        //open messages
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("smsto:".concat(member.memberRecord.phoneNumber)));
            presenter.app.mainActivity.startActivity(smsIntent);
        } catch (Exception e) {
            presenter.app.logError(tag, e, null);
        }
    }

    public SmsButtonClickListener(DialogFactory presenter, Lev_ThisApplication.GroupItem member, String tag) {
        this.presenter = presenter;
        this.member = member;
        this.tag = tag;
    }

}
