/*
 * Stand-in for the Play Billing library's client (com.android.billingclient:billing is not served).
 * A store that connects at once, knows no products and holds no purchases: it answers unpaid.
 * Only a test's own call to setPurchasesForTest puts purchases into it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
        public static final String INAPP = "inapp";
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    private static final Map<String, List<Purchase>> purchases = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the purchases of one type that the store reports from now on. */
    public static synchronized void setPurchasesForTest(String skuType, List<Purchase> list) {
        purchases.put(skuType, new ArrayList<>(list));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            List<Purchase> list = purchases.get(skuType);
            return new Purchase.PurchasesResult(BillingResponseCode.OK,
                    list == null ? new ArrayList<>() : new ArrayList<>(list));
        }
    }

    /** The store knows no products, so the list is always empty. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
    }

    /** Removes the bought item with that token, so that it can be bought again. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        synchronized (BillingClient.class) {
            List<Purchase> list = purchases.get(SkuType.INAPP);
            if (list != null) {
                list.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
            }
        }
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken());
    }
}
