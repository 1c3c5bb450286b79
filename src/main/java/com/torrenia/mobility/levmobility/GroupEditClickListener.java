/*
 * Handles a press on the group-edit control inside the tip dialog. It logs the press, unchecks the
 * dialog's own toggle, puts a "tip" hint on the drawer's group-edit toggle, then dismisses the
 * dialog and opens the right drawer. Later it checks that drawer toggle and clicks it, so the
 * toggle's own click handling runs as if the user had pressed it.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class GroupEditClickListener implements View.OnClickListener {
    public final TipMenuDialog owner;
    public final String tag;

    public void onClick(View view) {
        owner.app.logEvent(tag, "pressed tbGroupEdit", AppLogger.CATEGORY_UI, R.id.tbGroupEdit);
        owner.groupEditToggle.setChecked(false);
        // The hint goes on the drawer's toggle, not the dialog's toggle that was just unchecked.
        owner.menuHolder.groupEditHolder.groupEditToggle.setHint("tip");
        owner.dialog.dismiss();
        owner.app.mainActivity.drawerLayout.openDrawer(owner.app.mainActivity.rightMenu, true);
        owner.app.mainActivity.drawerLayout.invalidate();

        // Both delays count from this click. The toggle is checked at 750 ms and clicked at 1500
        // ms, 750 ms apart, on drawerLayout's UI queue.
        owner.app.mainActivity.drawerLayout.postDelayed
                (new Runnable() {
                    public void run() {
                        owner.menuHolder.groupEditHolder.groupEditToggle.setChecked(true);
                    }
                }, 750);

        owner.app.mainActivity.drawerLayout.postDelayed
                (new Runnable() {
                    public void run() {
                        owner.menuHolder.groupEditHolder.groupEditToggle.performClick();
                    }
                }, 1500);
    }

    /**
     * The owner dialog supplies the app, toggles, holder and dialog used on click; the tag
     * prefixes the logged event.
     */
    public GroupEditClickListener(TipMenuDialog owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }
}
