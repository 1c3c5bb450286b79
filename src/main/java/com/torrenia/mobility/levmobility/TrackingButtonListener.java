/*
 * Click handler for the join-group toggle in a TipMenuDialog: it logs the press with the toggle's
 * id, then unchecks the dialog's style toggle.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.Analytics;
import com.torrenia.mobility.grouptracker.R;

public class TrackingButtonListener extends Object
implements View.OnClickListener
{
	public final TipMenuDialog tracker;
	public final String tag;

	public TrackingButtonListener(TipMenuDialog tracker, String tag)
	{
		this.tracker = tracker;
		this.tag = tag;
	}

	@Override
	public void onClick(View v)
	{

		this.tracker.app.logEvent(this.tag, "pressed tbJoinGroup", Analytics.EVENT_PRESSED, R.id.tbJoinGroup);
		this.tracker.styleToggle.setChecked(false);
	}
}
