/*
 * Opens a group member's web address in a viewing activity when that member's toggle is pressed.
 * The toggle is reset to unchecked first. Any failure is logged rather than thrown, including a
 * null address or no activity that handles the link.
 */
package com.torrenia.mobility.levmobility;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ToggleButton;

public class OpenWebLinkListener implements View.OnClickListener {
	public final DialogFactory parent;
	public final Lev_ThisApplication.GroupItem item;
	public final String tag;

	@Override
	public void onClick(View v) {
		((ToggleButton) v).setChecked(false);
		try {
			String url = item.member.web;
			if (!url.contains("://"))
				url = "http://" + url;
			Uri myUri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
			parent.app.mainActivity.startActivity(intent);
		}
		catch(Exception e) {
			parent.app.logError(tag, e, null);
		}
	}

	public OpenWebLinkListener(DialogFactory sections, Lev_ThisApplication.GroupItem item, String logTag) {
		parent = sections;
		this.item = item;
		tag = logTag;
	}
}
