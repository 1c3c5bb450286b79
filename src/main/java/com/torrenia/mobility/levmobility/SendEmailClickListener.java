/*
 * Opens an email composer addressed to the group's support contact when its toggle is pressed.
 */
package com.torrenia.mobility.levmobility;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ToggleButton;

public class SendEmailClickListener implements View.OnClickListener{

    public final DialogFactory dialog;
    public final Lev_ThisApplication.GroupItem prefs;
    public final String logTag;

    public SendEmailClickListener(DialogFactory sections, Lev_ThisApplication.GroupItem prefsParam, String logTagParam) {
        dialog = sections;
        prefs = prefsParam;
        logTag = logTagParam;
    }

    @Override
    public void onClick(View v)
    {
        ToggleButton toggle = (ToggleButton)v;
        // Unchecked so the toggle behaves as a push button.
        toggle.setChecked(false);
        try {
            // ACTION_SENDTO with a bare mailto: URI targets email apps, and the recipient goes in
            // EXTRA_EMAIL as an array. If no app handles it, startActivity throws and the error is
            // logged.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            String[] to = { prefs.contact.supportEmail };
            intent.putExtra(Intent.EXTRA_EMAIL, to);
            dialog.app.mainActivity.startActivity(intent);
        } catch (Exception ex) {
            dialog.app.logError(logTag, ex, null);
        }
    }
}
