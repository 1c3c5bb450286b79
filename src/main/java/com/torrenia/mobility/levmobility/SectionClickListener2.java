/*
 * Click listener that asks its settings section to collect the event-type filter; the
 * DialogFactory constructor argument is accepted but not kept.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class SectionClickListener2 implements View.OnClickListener {
    public final DialogFactory.SettingsSection sectionHolder;

    public SectionClickListener2(DialogFactory.SettingsSection _parent, DialogFactory _sections) {
        sectionHolder = _parent;
    }

    @Override
    public void onClick(View v) {
        sectionHolder.collectEventTypeFilter();
    }
}
