/* Stand-in for the Play Billing library (com.android.billingclient:billing is not served); see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it, read from its JSON: sku, purchaseToken, purchaseState. */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String originalJson;
    private final JSONObject json;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public int getPurchaseState() {
        // Raw field, 0 when absent; Play Billing gives PURCHASED then, and PENDING for a stored 4.
        return json.optInt("purchaseState");
    }

    public String getSku() {
        // Reads key sku; Play Billing reads productId.
        return json.optString("sku");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
}
