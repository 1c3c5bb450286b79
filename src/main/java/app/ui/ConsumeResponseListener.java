/*
 * Handles the billing library's answer to a consume request for one purchase made from a
 * LevActivityFrag_Iab fragment. Work is done only when the result is OK and the fragment's client
 * reports a connected state. In that case, if a purchase was given, it builds a PurchaseItem that
 * records the result code, debug message and success flag, then posts ConsumeSucceededRunnable to
 * the fragment's handler. ConsumeFinishedRunnable is then posted whether or not a purchase was
 * given.
 */
package app.ui;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.LevActivityFrag_Iab;

public class ConsumeResponseListener implements com.android.billingclient.api.ConsumeResponseListener {

    public final LevActivityFrag_Iab fragment;
    public final Purchase purchase;
    public final String tag;

    public ConsumeResponseListener(LevActivityFrag_Iab fragment, String tag, Purchase purchase) {
        this.fragment = fragment;
        this.tag = tag;
        this.purchase = purchase;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        String.format("%s.onConsumeResponse: ", tag);
        // Nothing happens unless the response code is 0 (OK) and the client's state is 2 (CONNECTED).
        if (billingResult.getResponseCode() == 0) {
            String.format("%s.onConsumeFinished: ", "LevActivityFrag_Iab");
            if (((BillingClient) fragment.billingManager.client).getConnectionState() == 2 && billingResult.getResponseCode() == 0) {
                // With a null purchase no item is built, and only the finished runnable is posted.
                if (purchase != null) {
                    // PurchaseItem is an inner class of the fragment, so it is created through the
                    // fragment instance.
                    LevActivityFrag_Iab.PurchaseItem item = fragment.new PurchaseItem(purchase);
                    item.resultCode = billingResult.getResponseCode();
                    item.resultMessage = billingResult.getDebugMessage();
                    item.succeeded = billingResult.getResponseCode() == 0;
                    if (billingResult.getResponseCode() == 0) {
                        fragment.handler.post(new ConsumeSucceededRunnable(fragment));
                    } else {
                        fragment.showError(String.format("%s: %s", fragment.context.getString(R.string.iab_error_consuming), billingResult.getDebugMessage()));
                    }
                }
                // Both runnables go to the same handler, so the finished step runs after the
                // success step when both are posted.
                fragment.handler.post(new ConsumeFinishedRunnable(fragment));
            }
        }
    }

}
