// Stand-in for Google Play Billing's SkuDetails: a product the app asked about. With no store there is
// no price to show, so the price is empty.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "";
    }
}
