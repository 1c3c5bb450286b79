package com.torrenia.mobility.levmobility;

import android.view.View;

/* Listener that forwards onClick to its holder */
public class DelegatingClickListener2 implements View.OnClickListener {

    public final DialogFactory.ActionHolder delegate;

    public DelegatingClickListener2(DialogFactory.ActionHolder holder, DialogFactory dialogFactory) {
        this.delegate = holder;
    }

    @Override
    public void onClick(View v) {
        delegate.collectEventTypeFilter();
    }
}
