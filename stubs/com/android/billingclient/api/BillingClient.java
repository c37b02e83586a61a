// Stand-in for Google Play Billing's BillingClient: there is no store here, so it answers unpaid. Setup
// succeeds, SKU details come back for the requested SKUs, the purchase flow ends as cancelled by the
// user (or as already owned), and purchases hold only what a test's own purchaseForTest call adds.
// Callbacks arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** What the store knows of one app: its purchases and the client that hears of new ones. */
    private static final class Account {
        final List<Purchase> purchases = new ArrayList<>();
        BillingClient latestClient;
    }

    private static final Map<Context, Account> ACCOUNTS = new WeakHashMap<>();

    private static synchronized Account account(Context context) {
        Context app = context.getApplicationContext();
        Account account = ACCOUNTS.get(app);
        if (account == null) {
            account = new Account();
            ACCOUNTS.put(app, account);
        }
        return account;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Account account;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.account = account(context);
        this.listener = listener;
        account.latestClient = this;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<>(account.purchases));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** The flow opens and the user leaves it without paying, unless the product is already owned. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = BillingResponseCode.USER_CANCELED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : account.purchases) {
                if (purchase.getSku().equals(params.skuDetails.getSku())) {
                    code = BillingResponseCode.ITEM_ALREADY_OWNED;
                }
            }
        }
        BillingResult result = new BillingResult(code);
        if (listener != null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(result, null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : account.purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult result = new BillingResult(code);
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * Test only: the store records the purchase for the app of this context, and the app's newest
     * client hears of it through its PurchasesUpdatedListener.
     */
    public static void purchaseForTest(Context context, Purchase purchase) {
        BillingClient client;
        synchronized (BillingClient.class) {
            Account account = account(context);
            account.purchases.add(purchase);
            client = account.latestClient;
        }
        if (client != null && client.listener != null) {
            client.mainHandler.post(() -> client.listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.OK), new ArrayList<>(Collections.singletonList(purchase))));
        }
    }
}
