package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.torrenia.mobility.grouptracker.R;

import java.util.Arrays;
import java.util.List;

import app.billing.BillingQueryResult;
import app.ui.PurchaseQueryListener;
import billing.UnpaidBillingClient;
import app.ui.ConsumeResponseListener;
import app.ui.LocaleActivity;

/**
 * The in-app purchase screen of a group (RegGroupID): it lists the products named in
 * serverConfig.skuList with their prices and starts a purchase. A purchase that the billing client
 * reports purchased is sent to the server, which adds it to the group's credit, and is consumed
 * once the server took it. Nothing counts as bought unless the billing service says so.
 */
public class LevActivityFrag_Iab extends LocaleActivity {
    public static final String TAG = "LevActivityFrag_Iab";
    public Lev_ThisApplication app;
    public Context context;
    /** The group the purchases are credited to. */
    public Long groupId;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final BillingManager billingManager = new BillingManager();
    public LinearLayout productsLayout;
    public ProgressBar progressBar;
    public TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (Lev_ThisApplication) getApplicationContext();
        context = this;
        groupId = getIntent().getLongExtra("RegGroupID", 0L);
        setContentView(R.layout.activity_iab);
        productsLayout = (LinearLayout) findViewById(R.id.llIabProducts);
        progressBar = (ProgressBar) findViewById(R.id.pbIab);
        errorText = (TextView) findViewById(R.id.txtIabError);
        final String logTag = TAG.concat(".onCreate: ");
        // Google Play's billing service is not here: the stand-in client answers unpaid.
        billingManager.client = new UnpaidBillingClient();
        setProgressVisible(true);
        billingManager.client.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showError(String.format("%s: %s", getString(R.string.iab_failed_to_query_inventory), result.getDebugMessage()));
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Arrays.asList(app.serverConfig.skuList.split("\n")))
                        .setType(BillingClient.SkuType.INAPP).build();
                billingManager.client.querySkuDetailsAsync(params, new InventoryQueryListener(LevActivityFrag_Iab.this, logTag));
                billingManager.client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchaseQueryListener(LevActivityFrag_Iab.this, logTag));
            }

            public void onBillingServiceDisconnected() {
                updateButtons();
            }
        });
    }

    @Override
    protected void onDestroy() {
        billingManager.client.endConnection();
        super.onDestroy();
    }

    public void showError(final String message) {
        handler.post(new Runnable() {
            public void run() {
                setProgressVisible(false);
                errorText.setText(message);
                errorText.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** One row per product: its title and price, and a toggle that starts the purchase. */
    public void addProductView(LinearLayout layout, final SkuItem item) {
        View row = getLayoutInflater().inflate(R.layout.list_item_iab_product, layout, false);
        ((TextView) row.findViewById(R.id.txtIabProduct)).setText(
                String.format("%s\n%s", item.details.getTitle(), item.details.getPrice()));
        final ToggleButton buy = (ToggleButton) row.findViewById(R.id.tbIabBuy);
        buy.setTag(item);
        buy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buy.setChecked(false);
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(item.details).build();
                BillingResult result = billingManager.client.launchBillingFlow(LevActivityFrag_Iab.this, params);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showError(String.format("%s: %s", getString(R.string.iab_try_again), result.getDebugMessage()));
                }
            }
        });
        layout.addView(row);
    }

    public void updateViews() {
        errorText.setVisibility(View.GONE);
        productsLayout.setVisibility(productsLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The buy toggles work only while the billing client is connected. */
    public void updateButtons() {
        boolean ready = billingManager.client.isReady();
        for (int i = 0; i < productsLayout.getChildCount(); i++) {
            productsLayout.getChildAt(i).findViewById(R.id.tbIabBuy).setEnabled(ready);
        }
    }

    /**
     * A purchase that the billing client reports purchased is sent to the server for the group's
     * credit (on a thread), then consumed; one the server refuses is shown and kept, so it is sent
     * again next time. Any other purchase is left.
     */
    public void handlePurchase(BillingQueryResult result, final Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        final String tag = TAG.concat(".handlePurchase: ");
        setProgressVisible(true);
        new Thread(new Runnable() {
            public void run() {
                ChartDataLoader.SaveResult credited = null;
                try {
                    credited = app.syncTask.creditPurchase(groupId, purchase.getSkus().get(0),
                            purchase.getPurchaseToken(), purchase.getOrderId());
                } catch (Exception e) {
                    app.logError(tag, e, null);
                }
                if (credited == null || credited.code <= 0) {
                    showError(String.format("%s: %s", getString(R.string.iab_try_again),
                            credited == null ? getString(R.string.toast_problem_network) : credited.message));
                    return;
                }
                handler.post(new Runnable() {
                    public void run() {
                        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingManager.client.consumeAsync(params, new ConsumeResponseListener(LevActivityFrag_Iab.this, TAG, purchase));
                    }
                });
            }
        }, tag).start();
    }

    /** The billing client the screen talks to. */
    public static class BillingManager {
        public BillingClient client;
    }

    /** The outcome of consuming one purchase. */
    public class PurchaseItem {
        public final Purchase purchase;
        public int resultCode;
        public String resultMessage;
        public boolean succeeded;

        public PurchaseItem(Purchase purchase) {
            this.purchase = purchase;
        }
    }

    /** The details the billing service gave for one product name, or null when it gave none. */
    public class SkuItem {
        public final String sku;
        public SkuDetails details;

        public SkuItem(List list, String sku) {
            this.sku = sku;
            for (Object o : list) {
                if (o instanceof SkuDetails && ((SkuDetails) o).getSku().equals(sku)) details = (SkuDetails) o;
            }
        }
    }
}
