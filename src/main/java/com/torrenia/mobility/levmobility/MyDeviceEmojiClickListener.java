package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

/**
 * The emoji (my status) button of the Me section: it acts as a push button and opens the emoji
 * grid for my own member of this group, as the emoji section's header does.
 */
public class MyDeviceEmojiClickListener implements View.OnClickListener {
    public final DialogFactory.DeviceItemView holder;
    public final String tag;

    public MyDeviceEmojiClickListener(DialogFactory.DeviceItemView holder, DialogFactory outer, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        try {
            holder.outer.app.logEvent(tag, "pressed tbEmoji", Analytics.CLICK, R.id.tbEmoji);
            ((ToggleButton) v).setChecked(false);
            // Without my member record there is nothing to set the emoji on.
            if (holder.outer.appState != null && holder.outer.appState.member != null)
                new SelectEmojiGridDialog(holder.outer.appState.member, holder.activity, null);
        } catch (Exception e) {
            holder.outer.app.logError(tag, e, null);
        }
    }
}
