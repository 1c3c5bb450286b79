/*
 * Opens the phone dialer prefilled with a group member's number when its toggle is clicked. The
 * toggle is unchecked first, so it acts as a push button rather than keeping a state. Any failure
 * while building or starting the intent is logged under logTag.
 */
package com.torrenia.mobility.levmobility;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ToggleButton;

public class DialClickListener implements View.OnClickListener {
    public final String logTag;
    public final Lev_ThisApplication.GroupItem member;
    public final DialogFactory dialog;

    public DialClickListener(DialogFactory d, Lev_ThisApplication.GroupItem item, String logTag) {
        dialog= d;
        member= item;
        this.logTag= logTag; }

    @Override
    public void onClick(View v) {

        ToggleButton tb = (ToggleButton)v;
        tb.setChecked(false);
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // The URI is "tel:" followed by the stored phone string as is, and ACTION_DIAL only
            // fills in the dialer without placing the call.
            intent.setData(Uri.parse("tel:".concat(member.member.phone)));
            dialog.application.mainActivity.startActivity(intent);}
        catch(Exception e){ dialog.application.logError(logTag,e,null); }}


}
