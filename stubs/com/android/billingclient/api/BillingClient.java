// Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves.
// It answers unpaid: launchBillingFlow ends as USER_CANCELED and queryPurchasesAsync finds nothing,
// unless a test's own call (payNextPurchase, addOwnedPurchase) says the buyer paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {
    /** The catalog: the two subscriptions, each with a base offer and a free-trial offer. */
    private static final List<ProductDetails> CATALOG = Arrays.asList(
            subscription("infinate_gas_monthly", "Monthly VIP", 4_990_000L, "$4.99", 3),
            subscription("infinate_gas_year", "Yearly VIP", 29_990_000L, "$29.99", 7));

    /** The products on sale; the store may withdraw one. */
    private static final List<ProductDetails> offered = new ArrayList<>(CATALOG);
    /** The purchases that the signed-in account owns. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static String nextPurchaseToken;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static ProductDetails subscription(String id, String name, long micros, String price, int trialDays) {
        ProductDetails.PricingPhase base = new ProductDetails.PricingPhase(micros, price);
        return new ProductDetails(id, name, Arrays.asList(
                new ProductDetails.SubscriptionOfferDetails(id + ":base", Arrays.asList(base)),
                new ProductDetails.SubscriptionOfferDetails(id + ":trial" + trialDays + "d",
                        Arrays.asList(new ProductDetails.PricingPhase(0L, "Free"), base))));
    }

    /** Test hook: the buyer pays for the next billing flow, which completes with this token. */
    public static void payNextPurchase(String purchaseToken) {
        nextPurchaseToken = purchaseToken;
    }

    /** Test hook: the account already owns this subscription. */
    public static void addOwnedPurchase(String productId, String purchaseToken) {
        owned.add(new Purchase(productId, purchaseToken));
    }

    /** Test hook: the store withdraws this product from sale. */
    public static void withdrawProduct(String productId) {
        offered.removeIf(details -> details.getProductId().equals(productId));
    }

    /** Test hook: a fresh account that owns nothing and pays for nothing, and the whole catalog on sale. */
    public static void resetAccount() {
        owned.clear();
        nextPurchaseToken = null;
        offered.clear();
        offered.addAll(CATALOG);
    }

    /**
     * The context is ignored here, unlike Play Billing, whose client connects to Google Play
     * through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connecting always succeeds with OK on the next main-loop turn, where Play Billing may fail
     * or report BILLING_UNAVAILABLE.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : offered) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                if (details.getProductId().equals(product.productId) && ProductType.SUBS.equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        answer(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found),
                () -> responseListener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        answer(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases),
                () -> responseListener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
    }

    /**
     * No purchase screen is shown: the result is OK at once and the outcome is posted. That
     * outcome is USER_CANCELED unless payNextPurchase queued a token, which is used only once.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        String token = nextPurchaseToken;
        nextPurchaseToken = null;
        main.post(() -> {
            if (token == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user canceled"), null);
            } else {
                Purchase purchase = new Purchase(productId, token);
                owned.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), new ArrayList<>(Arrays.asList(purchase)));
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                answer(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")),
                        () -> responseListener.onAcknowledgePurchaseResponse(disconnected()));
                return;
            }
        }
        answer(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")),
                () -> responseListener.onAcknowledgePurchaseResponse(disconnected()));
    }

    /** Answers on the main thread, or with SERVICE_DISCONNECTED when the client is not connected. */
    private void answer(Runnable whenReady, Runnable whenDisconnected) {
        main.post(ready ? whenReady : whenDisconnected);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener is accepted here, whereas Play Billing's build() throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Only SUBS is defined here, while Play Billing's ProductType also has INAPP.
     */
    public interface ProductType {
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
