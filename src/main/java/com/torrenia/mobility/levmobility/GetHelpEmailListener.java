/*
 * Sends the help email from the group menu on click. It first unchecks the button so it does not
 * stay toggled, then logs any exception from sending under the log tag, with the button's handler
 * name appended.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

// ^ btnGetHelpSendEmail
public class GetHelpEmailListener implements View.OnClickListener {

    public final String logTag;
    public final DialogFactory.GroupMenuSection menu;

    public GetHelpEmailListener(
        DialogFactory.GroupMenuSection menu,
        DialogFactory parent,
        String logTag) {

        this.menu = menu;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View v) {

        menu.getHelpEmailButton.setChecked(false);

        try {
            menu.outer.mainScreen.helpEmail.send(menu.outer.app.mainActivity);
        } catch (Exception e) {
            menu.outer.app.logError(logTag.concat("btnGetHelpSendEmail.onClick: "), e, null);
        }
    }
}
