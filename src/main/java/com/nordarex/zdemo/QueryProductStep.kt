/*
 * Fetches subscription product details for the monthly and yearly product IDs and reports them
 * through the callback. start queries at once when the client is ready; otherwise it connects
 * first, with this object as the state listener, so a successful setup starts the query. The query
 * answer also comes back to this object. On OK, the callback gets true and the list. On any other
 * result, it gets false and null, and the debug message is shown as a toast on the UI scope.
 */
package com.nordarex.zdemo

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.launch

class QueryProductStep(private val billingClient: BillingClient, private val callback: (Boolean,List<ProductDetails>?) -> Unit): StepInterface(), BillingClientStateListener, ProductDetailsResponseListener {
    private var ackStep:AcknowledgeStep? = null
    /**
     * Each ID here becomes one SUBS product in a single request.
     */
    private val productLists: List<String> = listOf(PayConstants.MONTHLY_PRODUCT, PayConstants.YEAR_PRODUCT)
    override fun start() {
        if (billingClient.isReady) {
            queryProductDetails()
        } else {
            startConnection()
        }
    }
    private fun startConnection() {
        // 如果是關閉狀態要重起
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }
    /**
     * A disconnect is only logged and nothing reconnects here; a later start call reconnects
     * through startConnection, because it checks isReady.
     */
    override fun onBillingServiceDisconnected() {
        Log.i("QueryProductStep","onBillingServiceDisconnected")
    }
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val code = billingResult.responseCode
        val msg = billingResult.debugMessage
        Log.i("QueryProductStep","onBillingSetupFinished: $code $msg");
        // Only a successful setup leads to the product query; any other code ends the step with
        // false.
        if (code == BillingClient.BillingResponseCode.OK) {
            queryProductDetails()
        } else {
            callback.invoke(false,null)
            uiScope.launch { ToastHelper.show(msg) }
        }
    }

    private fun queryProductDetails() {
        val params = QueryProductDetailsParams.newBuilder()
        // 這之中必需是相同的 productType
        val products = mutableListOf<QueryProductDetailsParams.Product>()
        productLists.forEach {
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            products.add(product)
        }
        params.setProductList(products)
        Log.i("QueryProductStep","queryProductDetailsAsync")
        // The answer is delivered to onProductDetailsResponse on this same object.
        billingClient.queryProductDetailsAsync(params.build(),this)
    }

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        val res = BillingRes(billingResult.responseCode)
        Log.i("QueryProductStep","onProductDetailsResponse"+res.code)
        val msg = billingResult.debugMessage
        if (res.isOk()) {
            Log.i("QueryProductStep","onProductDetailsResponse: OK")
            // An OK result passes the list exactly as received, even when it is empty.
            callback.invoke(true,productDetailsList)
        } else if (res.isTerribleFailure()) {
            // The callback fires before the toast is queued, so callers learn of the failure
            // without waiting on the UI scope.
            callback.invoke(false,null)
            uiScope.launch { ToastHelper.show(msg) }
            Log.i("QueryProductStep","onProductDetailsResponse: ${res.code} $msg")
        } else {
            callback.invoke(false,null)
            Log.i("QueryProductStep","onProductDetailsResponse: ${res.code} $msg")
            uiScope.launch { ToastHelper.show(msg) }
        }
    }

    override fun onCustomPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {

    }
}
