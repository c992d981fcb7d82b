/*
 * Confirms subscription purchases that are paid but not yet acknowledged. start either connects
 * the client or, once it is ready, queries subscription purchases with this object as the
 * listener. After a successful connection, onBillingSetupFinished calls start again, so the query
 * runs on that second pass. The query result is handed to processPurchases inside uiScope, which
 * sends an acknowledge request for each purchase that qualifies and only logs the outcome. A
 * failed setup shows the debug message as a toast, and purchase updates passed to this step are
 * ignored.
 */
package com.nordarex.zdemo

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.launch

/**
 * 查询订阅购买记录，并确认已支付但尚未确认的购买
 */
open class AcknowledgeStep(private val billingClient: BillingClient) :
    StepInterface(), BillingClientStateListener, PurchasesResponseListener {
    /**
     * Runs in both the not-yet-connected and ready cases: the first call only connects, and the
     * callback re-enters here to do the actual query.
     */
    override fun start() {
        if (!billingClient.isReady){
            startConnection()
        }else{
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
                this
            )
        }
    }

    private fun startConnection() {
        // Checking readiness again here means a direct call on a connected client does not open a
        // second connection.
        if (!billingClient.isReady){
            billingClient.startConnection(this)
        }
    }



    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        // Processing of the returned list is moved into uiScope; the billingResult code is not
        // looked at on this path.
        uiScope.launch {
            processPurchases(purchasesList)
        }
    }

    /**
     * 处理购买记录列表
     * 已支付但未确认的购买需要ack
     */
    private fun processPurchases(purchasesList: List<Purchase>?) {
        Log.i("AcknowledgeStep", "processPurchases: " + purchasesList?.size + " purchase(s)")
        // A null list stops here; an empty list just runs the loop zero times.
        if (null == purchasesList) {
            //如果购买列表为空，记录并返回
            Log.i("AcknowledgeStep", "processPurchases: Purchase list has not changed")
            return
        } else {
            for (purchase in purchasesList) {
                val purchaseState = purchase.purchaseState
                // PENDING purchases are skipped, so they get acknowledged only when a later query
                // finds them PURCHASED and not yet acknowledged.
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    //如果已经支付
                    if (!purchase.isAcknowledged) {
                        //未确认则确认
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        // Each qualifying purchase gets its own independent request, keyed by its
                        // purchase token; nothing waits on or retries these calls.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            object : AcknowledgePurchaseResponseListener {
                                override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                                    //处理成功
                                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                        Log.i(
                                            "AcknowledgeStep handlePurchase",
                                            billingResult.responseCode.toString()
                                        )
                                    } else {
                                        // On failure, the debug message is logged instead of the
                                        // response code.
                                        Log.i(
                                            "AcknowledgeStep handlePurchase",
                                            billingResult.debugMessage
                                        )
                                    }
                                }
                            })
                    }
                }
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.d("AcknowledgeStep", "onBillingServiceDisconnected")

    }

    /**
     * An OK result leads back to start, which now sees a ready client and queries.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val message = billingResult.debugMessage
        Log.i("AcknowledgeStep", "onBillingSetupFinished: $responseCode $message")
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            //连接成功后重新查询
            start()
        } else {
            // Any code other than OK shows the library's debug message to the user.
            uiScope.launch {
                ToastHelper.show(message)
            }
        }
    }

    /**
     * Purchase updates forwarded to this step are dropped on purpose.
     */
    override fun onCustomPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {

    }
}
