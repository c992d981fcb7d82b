/*
 * Wraps the network requests of ApiV1Interface behind one repository. Each request method reads
 * the mApiV1 getter from BaseApiRepository, so it uses whatever interface ApiServiceHolder
 * currently holds. It then enqueues the call with the caller's RespCallback, so results reach the
 * callback rather than being returned, and nothing is cached. A shared instance is created lazily
 * from Utils.getApp().
 */
package com.prirara.repository

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.prirara.api.RespCallback
import com.prirara.bean.BonusBean
import com.prirara.bean.NodeItem
import com.prirara.bean.PurchaseTokenBean
import com.prirara.bean.Shadowsocks
import com.prirara.bean.TrafficBean
import com.prirara.bean.UserBean

/**
 * App 数据仓库，用来获取和 App 本身相关的数据
 */
class AppRepository(context: Context) : BaseApiRepository(context) {
    var params: Map<String, Any?> = HashMap()

    /**
     * 获取节点列表
     */
    fun requestNodeList(callback: RespCallback<List<NodeItem>>) {
        mApiV1.requestNodeList().enqueue(callback)
    }

    /**
     * 自动注册
     */
    fun autoReg(callback: RespCallback<UserBean>) {
        mApiV1.autoReg().enqueue(callback)
    }

    /**
     * 获取 Shadowsocks 账号
     */
    fun getShadowsocks(callback: RespCallback<Shadowsocks>) {
        mApiV1.getShadowsocks().enqueue(callback)
    }

    /**
     * 上报应用评分结果
     */
    fun requestRating(bodyMap: Map<String, String>, callback: RespCallback<String>) {
        mApiV1.requestRating(bodyMap).enqueue(callback)
    }

    /**
     * 获取流量数据
     */
    fun requestTraffic(callback: RespCallback<TrafficBean>) {
        mApiV1.requestTraffic().enqueue(callback)
    }

    /**
     * 校验交易token
     */
    fun checkPurchaseToken(bodyMap: Map<String, String>, callback: RespCallback<PurchaseTokenBean>) {
        mApiV1.requestCheckPurchaseToken(bodyMap).enqueue(callback)
    }

    /**
     * 请求奖励
     */
    fun requestBonus(bodyMap: Map<String, String>, callback: RespCallback<BonusBean>) {
        mApiV1.requestBonus(bodyMap).enqueue(callback)
    }

    companion object {
        private var instance: AppRepository? = null

        @JvmStatic
        fun getInstance(): AppRepository {
            if (instance == null) {
                val appContext = Utils.getApp()
                instance = AppRepository(appContext)
            }
            // The !! holds here because the branch above assigns instance whenever it was null.
            return instance!!
        }

        @JvmStatic
        fun setInstance(repository: AppRepository?) {
            // Passing null clears the shared instance, so the next getInstance builds a fresh one
            // from the application context.
            instance = repository
        }
    }
}
