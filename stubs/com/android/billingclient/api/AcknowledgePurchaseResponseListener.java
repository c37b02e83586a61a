// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: hears how an acknowledgement went.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
