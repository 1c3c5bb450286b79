package com.torrenia.mobility.levmobility;

import android.view.View;

public class HideAndRefreshClickListener implements View.OnClickListener {
    public final DialogFactory.ActivityReportRow holder;

    public HideAndRefreshClickListener(DialogFactory.ActivityReportRow holder, DialogFactory panel) {
        this.holder = holder;
    }

    @Override
    public void onClick(View btnConfirmMember) {
        // The alert toggle is hidden even when refresh is refused. The drawer call and home click
        // happen only when refresh is allowed.
        holder.alertToggle.setVisibility(View.GONE);
        if (holder.factory.app.isRefreshAllowed()) {
            LevActivity_Main frag = holder.factory.app.mainActivity;
            frag.drawerLayout.o(frag.drawerPanel, true);
            holder.factory.app.mainActivity.homeButton.performClick();
        }
    }
}
