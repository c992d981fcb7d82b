/*
 * Restores subscriptions by handling the purchase query answer through the AcknowledgeStep base.
 * If any purchase is PURCHASED, the list goes to processPurchases and its status reaches the
 * callback; otherwise the callback gets false.
 */
package com.nordarex.zdemo

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.launch

class RestoreStep(val billingClient:BillingClient, val activity: Activity, val callback: (status:Boolean) -> Unit): AcknowledgeStep(billingClient) {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        uiScope.launch {
            val ok = purchasesList.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            if (ok) {
                // The full list is passed, including entries that are not PURCHASED.
                processPurchases(billingClient, purchasesList, activity.application.packageName) {
                    callback.invoke(it)
                }
            }
            if (!ok) {
                callback.invoke(false)
            }
        }
    }
}
