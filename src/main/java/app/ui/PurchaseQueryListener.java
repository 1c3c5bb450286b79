/*
 * Forwards each purchase from a successful query to the billing fragment's handlePurchase.
 */
package app.ui;

import app.billing.BillingQueryResult;
import app.billing.PurchasesQueryListener;

import com.android.billingclient.api.Purchase;
import com.torrenia.mobility.levmobility.LevActivityFrag_Iab;

import java.util.List;

public class PurchaseQueryListener implements PurchasesQueryListener {
    public final LevActivityFrag_Iab iabFragment;
    public final String tag;

    public PurchaseQueryListener(LevActivityFrag_Iab iabFragment, String tag) {
        this.iabFragment = iabFragment;
        this.tag = tag;
    }

    @Override
    public void onQueryPurchasesResponse(BillingQueryResult billingResult, List<Purchase> purchases) {
        String logTag_ = String.format("%s.onQueryPurchasesResponse: ", tag);
        // Code 0 is the Play Billing OK response; any other code, or a null list, is ignored
        // without logging, and an empty list also does nothing.
        if (billingResult.responseCode != 0 || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // The same result object is passed along with each purchase.
            iabFragment.handlePurchase(billingResult, purchase);
        }
    }
}
