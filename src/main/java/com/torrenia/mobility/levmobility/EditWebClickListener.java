/*
 * Responds to the web edit button. For a group owner it opens AppHelper on the GroupItem stored in
 * the toggle's tag, but only when the listener was built as not editable. Other members get a
 * message dialog whose only button is close.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class EditWebClickListener implements View.OnClickListener {
    public final String logTag;
    public final DialogFactory panel;
    public final boolean editable;
    public final ToggleButton toggle;


    public EditWebClickListener(DialogFactory panel, ToggleButton toggle, boolean editable, String logTag) {
        this.panel = panel;
        this.toggle = toggle;
        this.editable = editable;
        this.logTag = logTag;

    }

    @Override
    public void onClick(View btnCodeWebview) {
        // The toggle is unchecked first in every case, so it acts as a push button whichever
        // branch runs.
        toggle.setChecked(false);
        if (panel.mainScreen.group.isOwner) {
            if (!editable) {
                panel.app.logEvent(logTag, "pressed tbEditWeb", AppLogger.LOG_UI, R.id.tbEditWeb);
                // The toggle's tag must hold a GroupItem; any other tag makes this cast throw.
                Lev_ThisApplication.GroupItem item_X = (Lev_ThisApplication.GroupItem) toggle.getTag();
                new AppHelper(panel.mainScreen, item_X, 3);
            }
        } else {
            String message = this.panel.resources.getString(R.string.yesno_web_address_ask);
            new MessageDialog(this.panel.resources.getString(R.string.yesno_web_address), null, message, null, null,null, this.panel.resources.getString(R.string.btn_close), null, null, null, panel.app.mainActivity, null);
        }
    }
}
