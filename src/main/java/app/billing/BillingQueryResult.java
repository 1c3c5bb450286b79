package app.billing;

import com.android.billingclient.api.BillingResult;

/** The billing service's answer to a query, with its code and message as fields. */
public class BillingQueryResult {
    public final int responseCode;
    public final String debugMessage;

    public BillingQueryResult(BillingResult result) {
        responseCode = result.getResponseCode();
        debugMessage = result.getDebugMessage();
    }
}
