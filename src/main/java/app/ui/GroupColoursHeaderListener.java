/*
 * Click handler that shows or hides the group-colours detail panel of a colour dialog and logs
 * each press, tagged with the header text.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.SelectColourDialog;

import core.AppLogger;

public class GroupColoursHeaderListener implements View.OnClickListener {
    public final SelectColourDialog target;
    public final String headerText;

    public GroupColoursHeaderListener(SelectColourDialog target, String headerText) {
        this.target = target;
        this.headerText = headerText;
    }

    @Override
    public void onClick(View view) {
        // Only VISIBLE counts as shown, so a panel that is INVISIBLE or GONE is made VISIBLE by
        // this click.
        boolean hide = (target.groupColoursDetail.getVisibility() == View.VISIBLE);
        // The log entry is written before the change, and HIDE or SHOW names the state the panel
        // is about to take.
        target.app.logEvent(
                headerText,
                "pressed txtGroupColoursHeader" + (hide ? " HIDE" : " SHOW"),
                AppLogger.UI_LEVEL,
                R.id.txtGroupColoursHeader
        );
        target.groupColoursDetail.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
