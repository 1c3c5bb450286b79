/*
 * Handles the other group page button in the tip menu dialog. It logs the press, checks the tip
 * toggle, shows or hides the tip section to match, and switches the main activity to page 0.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

/**
 * Handles the other group page button.
 */
public class OtherGroupPageClickListener implements View.OnClickListener {

    public final TipMenuDialog owner;
    public final String tag;

    public OtherGroupPageClickListener(final TipMenuDialog owner, String tag)
    {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        owner.app.logEvent(this.tag, "pressed tbOtherGroupPage", Analytics.pressEvent, R.id.tbOtherGroupPage);

        owner.tipToggle.setChecked(true);
        // The toggle was just checked, so this resolves to VISIBLE; the ternary keeps the section
        // tied to the toggle's state.
        owner.tipSection.setVisibility(owner.tipToggle.isChecked() ?
                View.VISIBLE:
                View.GONE);
        owner.app.mainActivity.showPage(0);
    }

}
