package com.torrenia.mobility.levmobility;

import android.view.View;

public class DelegatingClickListener implements View.OnClickListener {

    public final GroupSections.ActionHolder holder;

    public DelegatingClickListener(GroupSections.ActionHolder actionHolder, GroupSections owner) {
        super();
        this.holder = actionHolder;
    }


    /**
     * Every click, whatever the view, only collects the event type filter.
     */
    @Override
    public void onClick(View view) {
        holder.collectEventTypeFilter();
    }
}
