// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing 4.0): no Play Store here. It connects OK, owns no purchases,
// gives SkuDetails for the asked SKUs, and every purchase flow ends USER_CANCELED (unpaid). Only a test's own addTestPurchase call adds a purchase.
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
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    /** Owned purchases per installed app (its Application context), so each test run starts with none. */
    private static final Map<Context, List<Purchase>> owned = new WeakHashMap<>();
    private static BillingClient newest;

    private final Context appContext;
    private final PurchasesUpdatedListener listener;

    BillingClient(Context appContext, PurchasesUpdatedListener listener) {
        this.appContext = appContext;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Test hook, the only way a purchase appears: the app of {@code context} owns {@code purchase} from now on
     * (queryPurchases lists it), and the newest client built in that app hears of it through its
     * PurchasesUpdatedListener (OK, [purchase]) on the main thread, as after a completed purchase flow.
     */
    public static synchronized void addTestPurchase(Context context, Purchase purchase) {
        Context app = context.getApplicationContext();
        List<Purchase> list = owned.get(app);
        if (list == null) {
            list = new ArrayList<>();
            owned.put(app, list);
        }
        list.add(purchase);
        final BillingClient client = newest;
        if (client != null && client.appContext == app) {
            final List<Purchase> bought = Collections.singletonList(purchase);
            post(() -> client.listener.onPurchasesUpdated(new BillingResult(OK), bought));
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK)));
    }

    /**
     * skuType is ignored: every owned purchase comes back, unlike Play Billing, which filters by
     * type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            List<Purchase> list = owned.get(appContext);
            return new Purchase.PurchasesResult(new BillingResult(OK), list == null ? new ArrayList<>() : new ArrayList<>(list));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            // Each SKU gets a blank SkuDetails, unlike Play Billing's, which carry the product's
            // data.
            details.add(new SkuDetails());
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(OK), details));
    }

    /** The flow starts (OK) and the user never pays: the listener gets USER_CANCELED with no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(() -> listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null));
        return new BillingResult(OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(OK)));
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here; Play Billing's build throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            BillingClient client = new BillingClient(context.getApplicationContext(), listener);
            synchronized (BillingClient.class) {
                newest = client;
            }
            return client;
        }
    }
}
