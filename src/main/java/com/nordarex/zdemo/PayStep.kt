/*
 * Runs one subscription purchase through Google Play Billing and reports a single true/false
 * result through callback. start launches the purchase flow when the client is ready. Otherwise it
 * opens a connection, and onBillingSetupFinished calls start again once setup succeeds. The
 * purchase result arrives in onCustomPurchasesUpdated, which hands purchased items to
 * processPurchases and passes on its acknowledgement result. Setup, launch and purchase failures
 * report false and show the billing debug message in a toast.
 */
package com.nordarex.zdemo

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.launch

class PayStep(
    val billingClient: BillingClient,
    val activity: Activity,
    private val productDetails: ProductDetails,
    val callback: (acknowledged: Boolean) -> Unit
) :
    StepInterface(), BillingClientStateListener {


    override fun start() {
        if (billingClient.isReady) {
            // The !! makes start throw for a product without subscription offers. An empty offer
            // list instead yields an empty offer token.
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(leastPricedOfferToken(productDetails.subscriptionOfferDetails!!))
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            launchBillingFlow(activity, billingFlowParams)
        } else {
            // start is re-entered from onBillingSetupFinished, so the flow launches only after
            // setup reports OK.
            startConnection()
        }
    }

    override fun onCustomPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        uiScope.launch {
            val billingResponse = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            Log.i("PayStep", "onCustomPurchasesUpdated: $billingResponse $debugMessage")
            when {
                billingResponse == BillingClient.BillingResponseCode.OK && purchases != null -> {
                    var subscriptionFound = false
                    // Finding one PURCHASED entry only gates processing. The whole purchases list
                    // is then handed to processPurchases, and a list holding only pending
                    // purchases reports false.
                    for (purchase in purchases) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            subscriptionFound = true
                            processPurchases(
                                billingClient,
                                purchases,
                                activity.application.packageName
                            ) { callback.invoke(it) }
                            break
                        }
                    }
                    if (!subscriptionFound) {
                        callback.invoke(false)
                    }
                }
                else -> {
                    callback.invoke(false)
                    uiScope.launch {
                        ToastHelper.show(debugMessage)
                    }

                }
            }
        }
    }

    private fun startConnection() {
        // Skips a second connection attempt when the client is already connected.
        if (billingClient.isReady) return
        billingClient.startConnection(this)
    }

    /**
     * Example: offer A has phases of 0 and 9,990,000 micros, and offer B has one phase of
     * 4,990,000 micros. A wins because its free phase of 0 is lowest. The result compares single
     * phases, not total cost.
     */
    private fun leastPricedOfferToken(offerDetails: List<ProductDetails.SubscriptionOfferDetails>): String {
        var offerToken = ""
        if (offerDetails.isNotEmpty()) {
            // Picks the offer that has the lowest priced pricing phase.
            var leastPrice = Long.MAX_VALUE

            for (offer in offerDetails) {
                for (price in offer.pricingPhases.pricingPhaseList) {

                    // The strict comparison keeps the earlier offer when two phases share the same
                    // lowest price.
                    if (price.priceAmountMicros < leastPrice) {
                        leastPrice = price.priceAmountMicros
                        offerToken = offer.offerToken
                    }

                }
            }
        }
        return offerToken
    }

    /**
     * OK only means the purchase screen opened. The actual result arrives later in
     * onCustomPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        val responseCode = billingClient.launchBillingFlow(activity, params)
        val billingResponse = responseCode.responseCode
        val debugMessage = responseCode.debugMessage
        Log.i("PayStep", "launchBillingFlow: BillingResponse $billingResponse $debugMessage")
        when (billingResponse) {
            BillingClient.BillingResponseCode.OK -> {
            }
            else -> {
                callback.invoke(false)
                uiScope.launch {
                    ToastHelper.show(debugMessage)
                }
            }
        }
        return billingResponse
    }

    /**
     * Only logs and neither retries nor invokes callback. A later start call reconnects through
     * startConnection if the client is no longer ready.
     */
    override fun onBillingServiceDisconnected() {
        Log.i("PayStep", "onBillingServiceDisconnected")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val billingResponse = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.i("PayStep", "onBillingSetupFinished: $billingResponse $debugMessage")
        when (billingResponse) {
            BillingClient.BillingResponseCode.OK -> {
                // Re-entering start with a ready client launches the purchase flow.
                start()
            }
            else -> {
                callback.invoke(false)

                uiScope.launch {
                    ToastHelper.show(debugMessage)
                }
            }
        }
    }
}
