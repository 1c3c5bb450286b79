package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * Receives the purchases the billing service knows of. It is the library's purchases listener,
 * with the answer handed on as a BillingQueryResult.
 */
public interface PurchasesQueryListener extends PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingQueryResult result, List<Purchase> purchases);

    @Override
    default void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        onQueryPurchasesResponse(new BillingQueryResult(result), purchases);
    }
}
