package com.torrenia.mobility.levmobility;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.torrenia.mobility.grouptracker.R;

import java.util.List;

public class InventoryQueryListener
  implements SkuDetailsResponseListener
{
  public final LevActivityFrag_Iab iab;
  public final String logTag;

  public InventoryQueryListener(LevActivityFrag_Iab iab, String logTag)
  {
    this.iab = iab;
    this.logTag = logTag;
  }

  /**
   * Every failure path ends without reaching the poster. A non-zero response code shows
   * the debug message, a null list shows the try-again text, and the first check returns without any
   * error.
   */
  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> list) 
  {
    final String s = String.format("%s.onSkuDetailsResponse: ", logTag);

    if (((BillingClient) iab.billingManager.client).getConnectionState() != 2) {
      return;
    }
    if (billingResult.getResponseCode() != 0) {
        iab.showError(String.format("%s: %s", iab.context
          .getString(R.string.iab_failed_to_query_inventory), billingResult.getDebugMessage()));
      return;
    }
    if (list == null)
    {
        iab.showError(String.format("%s: %s", iab.context
          .getString(R.string.iab_failed_to_query_inventory), iab.context
          .getString(R.string.iab_try_again)));
      return;
    }
    // Only a non-null list gets here; it is posted through iab.handler.
    iab.handler.post(new SkuDetailsPoster(this, list, s));
  }
}
