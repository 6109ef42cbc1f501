/* Stand-in for the Play Billing library (com.android.billingclient:billing is not served); see BillingClient. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
