package com.torrenia.mobility.levmobility;

import android.view.View;

public class BuyFreeClickListener implements View.OnClickListener {
    public final GroupSections.GroupMenuSection owner;
    public final String tag;

    public BuyFreeClickListener(GroupSections.GroupMenuSection owner, GroupSections section, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        // Unchecked before the purchase starts, so the button ends up unchecked even if
        // startPurchase fails.
        owner.buyFreeButton.setChecked(false);
        // Purchase failures are logged, not thrown.
        try {
            owner.groups.mainScreen.currentGroup.startPurchase(owner.groups.app.mainActivity);
        } catch (Exception e) {
            owner.groups.app.logError(tag.concat("btnBuyFree.onClick: "), e, null);
        }
    }
}
