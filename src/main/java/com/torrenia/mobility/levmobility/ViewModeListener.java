/*
 * View mode button of the group menu: it logs the press, closes the main activity's drawers,
 * unchecks the toggle and opens a ViewModeDialog on the factory's main screen. Only after the
 * dialog is constructed does it clear the button's hint and ask the main activity to highlight the
 * button.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;
import app.ui.ViewModeDialog;

public class ViewModeListener implements View.OnClickListener {
    public final DialogFactory.GroupMenuSection holder;
    public final String tag;

    public ViewModeListener(final DialogFactory.GroupMenuSection holder, final DialogFactory outer, final String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(final View v) {
        holder.outer.app.logEvent(tag, "pressed tbViewMode", Analytics.BUTTON_PRESS, R.id.tbViewMode);
        holder.outer.app.mainActivity.drawerLayout.closeDrawers();
        holder.viewModeButton.setChecked(false);
        new ViewModeDialog(holder.outer.mainScreen, null, null, null, holder.outer.app.mainActivity);
        holder.viewModeButton.setHint(null);
        holder.outer.app.mainActivity.highlightButton(holder.viewModeButton);
    }
}
