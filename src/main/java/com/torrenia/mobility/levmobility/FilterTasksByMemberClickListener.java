package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

/**
 * The tasks section's member filter: picks a member of the group, whose tasks then open in the
 * task menu (the member picker's openNewMember mode). The toggle itself shows whether the list is
 * another member's, as the task list sets it.
 */
public class FilterTasksByMemberClickListener implements View.OnClickListener {
    public final DialogFactory.GroupSettingsSection parent;
    public final String logTag;

    public FilterTasksByMemberClickListener(DialogFactory.GroupSettingsSection parent, DialogFactory dialogFactory, String logTag) {
        this.parent = parent;
        this.logTag = logTag;
    }

    @Override
    public void onClick(View view) {
        parent.outer.app.logEvent(logTag, "pressed tbFilterTasksByMember", AppLogger.USER_ACTION, R.id.tbFilterTasksByMember);
        ToggleButton toggle = (ToggleButton) view;
        // The click flips the toggle; it is put back, since only the list decides its state.
        toggle.setChecked(!toggle.isChecked());
        new SelectMemberDialog(parent.activity, parent.outer.app.mainActivity, false, false, false, true);
    }
}
