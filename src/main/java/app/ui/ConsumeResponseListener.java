package app.ui;

import b1.c_2;
import b1.e_2;
import com.android.billingclient.api.Purchase;
import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.LevActivityFrag_Iab;

/**
 * Handles the result of consuming a purchase. UI work is not done here but posted to
 * fragment.handler.
 */
public class ConsumeResponseListener implements e_2 {

    public final LevActivityFrag_Iab fragment;
    public final Purchase purchase;
    public final String tag;

    public ConsumeResponseListener(LevActivityFrag_Iab fragment, String tag, Purchase purchase) {
        this.fragment = fragment;
        this.tag = tag;
        this.purchase = purchase;
    }

    @Override
    public void a(c_2 billingResult, String purchaseToken) {
        String.format("%s.onConsumeResponse: ", tag);
        // Nothing happens unless billingResult.a is 0 and the client's a is 2.
        if (billingResult.a == 0) {
            String.format("%s.onConsumeFinished: ", "LevActivityFrag_Iab");
            if (((com.android.billingclient.api.b_2) fragment.billingManager.client).a == 2 && billingResult.a == 0) {
                if (purchase != null) {
                    LevActivityFrag_Iab.PurchaseItem item = fragment.new PurchaseItem(purchase);
                    item.resultCode = billingResult.a;
                    item.resultMessage = billingResult.b;
                    item.succeeded = billingResult.a == 0;
                    if (billingResult.a == 0) {
                        // Posted before the finished runnable, so on the same handler it runs
                        // first.
                        fragment.handler.post(new ConsumeSucceededRunnable(fragment));
                    } else {
                        fragment.showError(String.format("%s: %s", fragment.context.getString(R.string.iab_error_consuming), billingResult.b));
                    }
                }
                // Posted whenever both checks pass, even when purchase is null.
                fragment.handler.post(new ConsumeFinishedRunnable(fragment));
            }
        }
    }

}
