/*
 * Unchecks the free-purchase button and starts a purchase for the current group from the main
 * activity. Any exception is logged with the tag and is not passed on to the click dispatcher.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class BuyFreeClickListener implements View.OnClickListener {
    public final DialogFactory.GroupMenuSection owner;
    public final String tag;

    public BuyFreeClickListener(DialogFactory.GroupMenuSection owner, DialogFactory section, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        owner.buyFreeButton.setChecked(false);
        try {
            owner.outer.mainScreen.currentGroup.startPurchase(owner.outer.app.mainActivity);
        } catch (Exception e) {
            owner.outer.app.logError(tag.concat("btnBuyFree.onClick: "), e, null);
        }
    }
}
