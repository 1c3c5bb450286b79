/*
 * Rebuilds the in-app product list once a billing query has returned. It clears the product
 * layout, then walks the server's newline-separated product list in order, so that list sets both
 * which products appear and their order.
 */
package com.torrenia.mobility.levmobility;

import com.torrenia.mobility.grouptracker.R;

import java.util.List;

public class SkuDetailsPoster
  implements Runnable
{
  public final InventoryQueryListener listener;
  public final List skuDetails;
  public final String prefix;

  public SkuDetailsPoster(InventoryQueryListener listener, List skuDetails, String prefix)
  {
    this.listener = listener;
    this.skuDetails = skuDetails;
    this.prefix = prefix;
  }

  @Override
  public void run()
  {
    String[] splitCopySkuArray;
    String trimmedS;
    LevActivityFrag_Iab.SkuItem audObj;
    try {
      listener.iab.productsLayout.removeAllViews();
      // Each entry is trimmed before lookup, so stray spaces or a trailing carriage return still
      // match.
      splitCopySkuArray = 
          listener.iab.app.serverConfig.skuList.split("\n");
      for (final String splitCopySku : splitCopySkuArray) {
        trimmedS = splitCopySku.trim();
        audObj = listener.iab.new SkuItem(skuDetails, trimmedS);
        // Entries the billing query did not return are skipped and get no view.
        if (audObj.details == null) {
          continue;
        }
          listener.iab.addProductView(listener.iab.productsLayout, audObj);
      }
      listener.iab.updateViews();
      listener.iab.updateButtons();
      listener.iab.setProgressVisible(false);
    } catch (final Exception ex) {
      // Any failure logs and shows an error but skips setProgressVisible(false), so the progress
      // indicator stays visible.
      listener.iab.app.logError(prefix, ex, null);
        listener.iab.showError(listener.iab.
        		context.getString(R.string.iab_problem_with_inventory));
    }
  }
}
