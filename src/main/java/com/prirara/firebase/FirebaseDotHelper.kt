/*
 * Sends analytics events to Firebase Analytics through one lazily created, shared instance. Each
 * public method builds a Bundle of parameters, or passes null, and hands it with a fixed event
 * name to logEvent, which forwards both to the FirebaseAnalytics object. Some values come from
 * shared state at call time: the IS_FIRST preference through SPUtils, and MainActivity's current
 * state. Node response times are sorted into one of four event names by PingUtil thresholds.
 * Traffic and time values are rounded down to coarse steps before sending.
 */
package com.prirara.firebase

import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.github.shadowsocks.App
import com.github.shadowsocks.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.prirara.util.PingUtil
import com.prirara.util.SPKey

class FirebaseDotHelper private constructor()
{
    /**
     * Every event passes through here. A null bundle logs the event with no parameters.
     */
    private fun logEvent(event: String, bundleEvent: Bundle?)
    {
        firebaseAnalytics.logEvent(event, bundleEvent)
    }

    // 支付页相关事件
    // 关闭支付页
    fun logEventPayClose()
    {
        val bundle = Bundle()
        // IS_FIRST is read from the default SPUtils store each time an event fires, so the current
        // stored value is sent, not the value from when this object was created.
        bundle.putBoolean(KEY_DOT_KEY_IS_FIRST, SPUtils.getInstance().getBoolean(SPKey.IS_FIRST))
        logEvent(KEY_EVENT_PAY_CLOSE, bundle)
    }

    // 点击继续按钮
    fun logEventPayContinue(productId: String, price: String)
    {
        val bundle = Bundle()
        bundle.putBoolean(KEY_DOT_KEY_IS_FIRST, SPUtils.getInstance().getBoolean(SPKey.IS_FIRST))
        bundle.putString(KEY_DOT_KEY_PRODUCT_ID, productId)
        // TextUtils.isEmpty treats "" as empty, so an empty price leaves the key out instead of
        // sending a blank string.
        if (!TextUtils.isEmpty(price))
        {
            bundle.putString(KEY_DOT_KEY_PRICE, price)
        }
        logEvent(KEY_EVENT_PAY_CONTINUE, bundle)
    }

    // 恢复购买
    fun logEventPayRestore(page: String, sidebarMenu: String)
    {
        val bundle = Bundle()
        bundle.putString(KEY_DOT_KEY_PURCHASE_PAGE, page)
        bundle.putString(KEY_DOT_KEY_SIDEBAR_MENU, sidebarMenu)
        logEvent(KEY_EVENT_PAY_RESTORE, bundle)
    }

    // 主页连接、断开、切换节点
    fun logEventConnect(nodeName: String?)
    {
        val bundle = Bundle()
        // A null or empty name still logs the event, but with an empty bundle rather than a null
        // one.
        if (!TextUtils.isEmpty(nodeName))
        {
            bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        }
        logEvent(KEY_EVENT_MAIN_CONNECT, bundle)
    }

    fun logEventDisconnect(nodeName: String?)
    {
        val bundle = Bundle()
        if (!TextUtils.isEmpty(nodeName))
        {
            bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        }
        logEvent(KEY_EVENT_MAIN_DISCONNECT, bundle)
    }

    fun logEventChangeNode()
    {
        logEvent(KEY_EVENT_MAIN_CHANGE_NODE, null)
    }

    // 点击领取流量
    fun logEventGetFreeTraffic()
    {
        logEvent(KEY_EVENT_MAIN_GET_TRAFFIC, null)
    }

    // 点击进入付费页
    fun logEventGoPremium()
    {
        logEvent(KEY_EVENT_MAIN_GO_PREMIUM, null)
    }

    // 点击分享按钮
    fun logEventShare()
    {
        logEvent(KEY_EVENT_MAIN_SHARE, null)
    }

    // 选择节点
    fun logEventNodeSelect(nodeId: Int, nodeName: String)
    {
        val bundle = Bundle()
        // Only positive ids are sent; zero or a negative id is treated as absent.
        if (nodeId > 0)
        {
            bundle.putInt(KEY_DOT_NODE_ID, nodeId)
        }
        if (!TextUtils.isEmpty(nodeName))
        {
            bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        }
        logEvent(KEY_EVENT_NODE_SELECT, bundle)
    }

    // 节点接口返回
    fun logEventNode(nodeId: Int, nodeName: String, responseTime: Long)
    {
        val bundle = Bundle()
        if (nodeId > 0)
        {
            bundle.putInt(KEY_DOT_NODE_ID, nodeId)
        }
        if (!TextUtils.isEmpty(nodeName))
        {
            bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        }
        // Buckets are tested from slowest down and the first match wins, so each is reachable only
        // if PING_TIMEOUT ≥ PING_SLOW ≥ PING_NORMAL. Example: a time at or above PING_SLOW but
        // below PING_TIMEOUT logs network_slow. Anything below PING_NORMAL logs network_fast.
        if (responseTime >= PingUtil.PING_TIMEOUT)
        {
            logEvent(KEY_EVENT_NODE_TIMEOUT, bundle)
        }
        else if (responseTime >= PingUtil.PING_SLOW)
        {
            logEvent(KEY_EVENT_NODE_NETWORK_SLOW, bundle)
        }
        else if (responseTime >= PingUtil.PING_NORMAL)
        {
            logEvent(KEY_EVENT_NODE_NETWORK_NORMAL, bundle)
        }
        else
        {
            logEvent(KEY_EVENT_NODE_NETWORK_FAST, bundle)
        }
    }

    // 接口请求失败
    fun logEventNetworkFailed(errorCode: Int, errorMsg: String, path: String)
    {
        val bundle = Bundle()
        bundle.putInt("errorCode", errorCode)
        bundle.putString("errorMsg", errorMsg)
        bundle.putString("path", path)
        // connectState is the state's name, or null when there is no MainActivity instance or it
        // has no state. The key is still written in both cases, with a null value.
        val mainActivity = MainActivity.instance
        var mainState: String? = null
        if (mainActivity != null)
        {
            val state = mainActivity.state
            if (state != null)
            {
                mainState = state.name
            }
        }
        bundle.putString("connectState", mainState)
        logEvent(KEY_EVENT_NETWORK_FAILED, bundle)
    }

    // 登录失败
    fun logEventLoginFailed()
    {
        logEvent(KEY_EVENT_LOGIN_FAILED, null)
    }

    // 激励广告失败
    fun logEventRewardAdFailed()
    {
        logEvent(KEY_EVENT_REWARD_AD_FAILED, null)
    }

    // 流量不足
    fun logEventTrafficNotEnough()
    {
        logEvent(KEY_EVENT_TRAFFIC_NOT_ENOUGH, null)
    }

    // 连接时间
    fun logEventConnectThreeMinute(nodeName: String)
    {
        val bundle = Bundle()
        // The name is put even if it is empty, unlike the connect and disconnect events.
        bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        logEvent(KEY_THREE_MINUTE, bundle)
    }

    fun logEventConnectFiveMinute(nodeName: String)
    {
        val bundle = Bundle()
        bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        logEvent(KEY_FIVE_MINUTE, bundle)
    }

    fun logEventConnectFifteenMinute(nodeName: String)
    {
        val bundle = Bundle()
        bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        logEvent(KEY_FIFTEEN_MINUTE, bundle)
    }

    // 用户剩余流量
    fun logEventLeftTraffic(leftTraffic: Long)
    {
        val bundle = Bundle()
        // Integer division truncates toward zero, so the value drops to a multiple of 100 before
        // "MB" is added. For example, 1234 becomes "1200MB", 99 becomes "0MB" and -150 becomes
        // "-100MB".
        bundle.putString(KEY_DOT_TRAFFIC, "${leftTraffic / 100 * 100}MB")
        logEvent(KEY_LEFT_TRAFFIC, bundle)
    }

    // 消耗流量
    fun logEventCostTraffic(costTraffic: Long)
    {
        val bundle = Bundle()
        bundle.putString(KEY_DOT_TRAFFIC, "${costTraffic / 100 * 100}MB")
        logEvent(KEY_COST_TRAFFIC, bundle)
    }

    // 连接时长
    fun logEventCostTime(costTime: Int)
    {
        val bundle = Bundle()
        // This truncates to a multiple of 10 the same way. For example, 37 becomes 30 and 9
        // becomes 0.
        bundle.putInt(KEY_DOT_TIME, costTime / 10 * 10)
        logEvent(KEY_COST_TIME, bundle)
    }

    // 连接过程中的最大上传和下载速度
    fun logEventMaxUploadRate(maxUploadRate: String)
    {
        val bundle = Bundle()
        // The rate string is sent as given, with no formatting or rounding.
        bundle.putString(KEY_DOT_SPEED, maxUploadRate)
        logEvent(KEY_MAX_UPLOAD_SPEED, bundle)
    }

    fun logEventMaxDownloadRate(maxDownloadRate: String)
    {
        val bundle = Bundle()
        bundle.putString(KEY_DOT_SPEED, maxDownloadRate)
        logEvent(KEY_MAX_DOWNLOAD_SPEED, bundle)
    }

    /**
     * This is set in the constructor, so App.getApplication() must already return the application
     * when getInstance() first runs.
     */
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(App.getApplication())

    companion object
    {
        // KEY_DOT_* names are parameter keys inside bundles. The other names are event names
        // passed to logEvent.
        const val KEY_DOT_KEY_IS_FIRST = "is_first"
        const val KEY_DOT_KEY_PRODUCT_ID = "product_id"
        const val KEY_DOT_KEY_PRICE = "price"
        const val KEY_DOT_KEY_PURCHASE_PAGE = "purchase_page"
        const val KEY_DOT_KEY_SIDEBAR_MENU = "sidebar_menu"
        const val KEY_EVENT_PAY_CLOSE = "pay_close"
        const val KEY_EVENT_PAY_CONTINUE = "pay_continue"
        const val KEY_EVENT_PAY_RESTORE = "pay_restore"

        const val KEY_EVENT_MAIN_CONNECT = "main_connect"
        const val KEY_EVENT_MAIN_DISCONNECT = "main_disconnect"
        const val KEY_EVENT_MAIN_CHANGE_NODE = "main_change_node"
        const val KEY_EVENT_MAIN_GET_TRAFFIC = "main_get_traffic"
        const val KEY_EVENT_MAIN_GO_PREMIUM = "main_go_premium"
        const val KEY_EVENT_MAIN_SHARE = "main_share"
        const val KEY_DOT_NODE_NAME = "name"
        const val KEY_EVENT_NODE_SELECT = "node_select"
        const val KEY_DOT_NODE_ID = "node_id"
        // These are the four latency buckets logEventNode picks from.
        const val KEY_EVENT_NODE_TIMEOUT = "timeout"
        const val KEY_EVENT_NODE_NETWORK_SLOW = "network_slow"
        const val KEY_EVENT_NODE_NETWORK_NORMAL = "network_normal"
        const val KEY_EVENT_NODE_NETWORK_FAST = "network_fast"
        const val KEY_EVENT_NETWORK_FAILED = "network_failed"

        const val KEY_DOT_ERROR_CODE = "error_code"
        const val KEY_DOT_ERROR_MSG = "error_msg"
        const val KEY_EVENT_LOGIN_FAILED = "login_failed"
        const val KEY_EVENT_REWARD_AD_FAILED = "reward_ad_failed"
        const val KEY_EVENT_TRAFFIC_NOT_ENOUGH = "traffic_not_enough"
        const val KEY_THREE_MINUTE = "time_3min"
        const val KEY_FIVE_MINUTE = "time_5min"
        const val KEY_FIFTEEN_MINUTE = "time_15min"
        const val KEY_LEFT_TRAFFIC = "left_traffic"
        const val KEY_COST_TRAFFIC = "cost_traffic"
        const val KEY_DOT_TRAFFIC = "traffic"
        const val KEY_COST_TIME = "cost_time"
        const val KEY_DOT_TIME = "time"
        const val KEY_MAX_UPLOAD_SPEED = "max_upload_speed"
        const val KEY_MAX_DOWNLOAD_SPEED = "max_download_speed"

        const val KEY_DOT_SPEED = "speed"

        // Volatile makes an instance published inside the lock visible to threads that read it
        // without locking.
        @Volatile
        private var sInstance: FirebaseDotHelper? = null

        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two racing threads from both constructing one.
        fun getInstance(): FirebaseDotHelper
        {
            if (sInstance == null)
            {
                synchronized(FirebaseDotHelper::class.java) {
                    if (sInstance == null)
                    {
                        sInstance = FirebaseDotHelper()
                    }
                }
            }
            // The instance is never null here, because both branches leave it set and the code
            // never clears it.
            return sInstance!!
        }

    }
}
