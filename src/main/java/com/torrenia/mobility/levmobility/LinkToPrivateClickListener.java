/*
 * Handles the link-to-private toggle: it logs the press and unchecks the toggle, then creates a
 * GroupLinkDialog only when the main activity exists and reports ready. Errors from that step are
 * logged under a function tag.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class LinkToPrivateClickListener implements View.OnClickListener {

    public final String tag;
    public final DialogFactory.GroupLinksSection holder;

    public LinkToPrivateClickListener(DialogFactory.GroupLinksSection holder, DialogFactory owner, String tag) {
        super();
        this.holder = holder;
        this.tag = tag;
    }


    @Override
    public void onClick(View v) {
        holder.outer.app.logEvent(tag, "pressed tbLinkToPrivate", Analytics.EVENT_PRESSED, R.id.tbLinkToPrivate);
        // ToggleButtons auto-toggle - so force them back to their previous state when handled
        holder.linkPrivateButton.setChecked(false);
        // Built with the app's locale, for the error log in the catch below.
        String functionTag = String.format(holder.outer.app.locale, "%s.LinkToPrivate: ", "MemberIconsGrid");
        LevActivity_Main main = holder.outer.app.mainActivity;
        // Without a main activity the press is still logged and the toggle still unchecked, but
        // nothing else happens.
        if (main == null)
            return;
        try {
            if (main.isReady()) {
                GroupLinkDialog privateLinkDialog = new GroupLinkDialog();
            }
        } catch (Exception e) {
            holder.outer.app.logError(functionTag, e, null);
        }

    }


}
