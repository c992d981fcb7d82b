/*
 * Turns store purchases into VIP status that the server has verified, for subclasses that run a
 * billing flow. processPurchases acknowledges each purchase that is not yet acknowledged, then
 * passes it to confirm on the main-thread scope. confirm sends the token to the server, stores the
 * reply in UserManager, posts a Vip event and reports the VIP flag through the callback. A failure
 * at either step reports false and shows the message as a toast.
 */
package com.nordarex.zdemo

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.prirara.UserManager
import com.prirara.api.RespCallback
import com.prirara.bean.PurchaseTokenBean
import com.prirara.bean.Vip
import com.prirara.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

abstract class StepInterface {

    /**
     * The Main dispatcher keeps confirm and the toasts on the UI thread, and SupervisorJob stops
     * one failed launch from cancelling the others.
     */
    protected val uiScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    protected fun processPurchases(
        billingClient: BillingClient,
        purchasesList: List<Purchase>,
        packageName: String,
        callback: (result: Boolean) -> Unit
    ) {
        Log.i("StepInterface", "processPurchases$purchasesList")
        // The callback runs once for each purchase that finishes, so two purchases can report
        // twice, in either order.
        for (purchaseItem in purchasesList) {
            //  未确认的订单先确认，再发给服务器验证
            if (!purchaseItem.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseItem.purchaseToken)
                    .build()
                Log.i("StepInterface", "acknowledgePurchase")
                // This listener fires later, so the loop moves on to the next purchase before this
                // one is confirmed.
                billingClient.acknowledgePurchase(params) { billingResult ->
                    Log.i("StepInterface", "billingResult")
                    // Only an OK result sends the purchase to the server.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        uiScope.launch {
                            confirm(purchaseItem, packageName, callback)
                        }
                        Log.i("StepInterface", billingResult.responseCode.toString())
                    } else {
                        Log.i("StepInterface", billingResult.debugMessage)
                        // A failed acknowledgement ends this purchase here, and it is never sent
                        // to the server.
                        callback(false)
                        uiScope.launch {
                            ToastHelper.show(billingResult.debugMessage)
                        }
                    }
                }
            } else {
                uiScope.launch {
                    confirm(purchaseItem, packageName, callback)
                }
            }
        }
    }

    internal fun confirm(
        purchaseItem: Purchase,
        packageName: String,
        callback: (result: Boolean) -> Unit
    ) {
        Log.i("StepInterface", "conform")
        //  发送确认订单给服务器 验证结果
        var parameter = HashMap<String, String>()
        // Only the purchase's first product ID is sent as the subscription ID.
        parameter["subscriptionId"] = purchaseItem.products[0]
        parameter["purchaseToken"] = purchaseItem.purchaseToken
        parameter["packageName"] = packageName
        parameter["isLogin"] = "1" //默认传1 代表已经登录。
        AppRepository.getInstance().checkPurchaseToken(parameter,
            object : RespCallback<PurchaseTokenBean>() {
                override fun onRespSuccess(resp: PurchaseTokenBean?) {
                    Log.i("StepInterface", "Success" + resp)
                    // A null body reports nothing, so UserManager, the event and the callback are
                    // all left untouched.
                    resp?.let {
                        UserManager.getInstance().updateUserManager(it)
                        postVipEvent(it)
                        // The callback comes last, after the user state is updated and the Vip
                        // event is posted.
                        callback(resp.isvip)
                    }
                }

                override fun onRespFail(code: Int, message: String?) {
                    super.onRespFail(code, message)
                    Log.i("StepInterface", "Fail")
                    callback(false)
                    message?.let {
                        uiScope.launch {
                            ToastHelper.show(it)
                        }
                    }
                }
            })
    }

    private fun postVipEvent(purchaseInfo: PurchaseTokenBean) {
        val vip = Vip()
        vip.isVip = purchaseInfo.isvip
        EventBus.getDefault().post(vip)
    }

    open fun start() {

    }

    open fun onCustomPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {

    }
}
