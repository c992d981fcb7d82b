/*
 * Holds one BillingClient for the whole process and runs one operation at a time. query, pay and
 * restore each wrap the shared client in a new step, start it and keep it as curStep. Purchase
 * updates the client reports to this listener go only to that latest step, so starting a new
 * operation takes updates away from the one before it. closeConnection swaps in a fresh,
 * unconnected client, and steps created earlier still hold the old one.
 */
package com.nordarex.zdemo

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * GooglePlay支付辅助类
 *
 * 本类负责应用内购买请求及处理、处理结果通知
 */
class BillingHelper private constructor(private val applicationContext: Context) :
    PurchasesUpdatedListener {
    //商品详情的Map
    val productsWithProductDetails = MutableLiveData<Map<String, ProductDetails>>()

    companion object {
        private const val TAG = "BillingHelper"

        // 单例
        private var instance: BillingHelper? = null
        // Double-checked creation: the quick read skips locking once the instance exists, and the
        // second check inside the lock stops two racing threads from each building one. The
        // context from the first call is kept, and later arguments are ignored.
        fun getInstance(applicationContext: Context) =
            instance ?: synchronized(this) {
                instance ?: BillingHelper(applicationContext).also { instance = it }
            }
    }

    /**
     * 负责连接Google Play及与google play交互的客户端
     */
    private var billingClient = BillingClient.newBuilder(applicationContext)
        //为了接收购买结果通知
        .setListener(this)
        //支持待处理的购买
        .enablePendingPurchases()
        .build()

    /**
     * 当前交互流程
     */
    private var curStep: StepInterface? = null

    /**
     * 本方法由billingClient回调
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // With no operation started yet, curStep is null and updates are discarded.
        curStep?.onCustomPurchasesUpdated(billingResult, purchases)
    }

    /**
     * 查询商品详情，结果通过callback返回
     */
    fun query(callback: (Boolean, List<ProductDetails>?) -> Unit) {
        // start runs inside also, before the assignment finishes, so curStep points to the
        // previous step until start returns.
        curStep = QueryProductStep(billingClient,callback).also {
            it.start()
        }
    }

    fun pay(activity: Activity, productDetails: ProductDetails, callback: (Boolean) -> Unit) {
        curStep = PayStep(billingClient,activity,productDetails,callback).also {
            it.start()
        }
    }

    fun restore(activity: Activity, callback: (Boolean) -> Unit) {
        curStep = RestoreStep(billingClient,activity,callback).also {
            it.start()
        }
    }

    /**
     * The ended client cannot be reused, so a new one is built with the same listener and
     * settings. It starts disconnected, and steps such as AcknowledgeStep connect it when they
     * find it not ready.
     */
    fun closeConnection() {
        //断开连接
        billingClient.endConnection()
        //重新初始化
        billingClient = BillingClient.newBuilder(applicationContext)
            //为了接收购买结果通知
            .setListener(this)
            //支持待处理的购买
            .enablePendingPurchases()
            .build()
    }
}
