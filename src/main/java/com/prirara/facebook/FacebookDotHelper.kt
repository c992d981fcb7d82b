/*
 * Sends analytics events to Facebook through one shared AppEventsLogger held by a lazily created
 * singleton. Callers get the instance from getInstance and call a logEvent method; each one builds
 * an optional Bundle under the KEY_DOT_* keys and passes it, with a KEY_* event name, to the
 * private logEvent. Some methods coarsen values before sending: traffic and time are rounded down,
 * and ping times are bucketed by PingUtil thresholds, so nearby values report the same parameters.
 */
package com.prirara.facebook

import android.os.Bundle
import android.text.TextUtils

import com.facebook.appevents.AppEventsLogger
import com.github.shadowsocks.App
import com.prirara.util.PingUtil

/**
 * desc: facebook 埋点
 */
class FacebookDotHelper private constructor() {

    /**
     * Built once per instance from the application object, so the first getInstance call must
     * happen after App.getApplication() can supply it.
     */
    private val facebookAnalytics: AppEventsLogger = AppEventsLogger.newLogger(App.getApplication())

    /**
     * Every public method goes through here; events without parameters pass null rather than a
     * Bundle.
     */
    private fun logEvent(event: String, params: Bundle?) {
        this.facebookAnalytics.logEvent(event, params)
    }

    fun logEventDisconnect(nodeName: String?) {
        val params = Bundle()
        // A null or empty node name is left out, but the disconnect event is still sent, with an
        // empty bundle.
        if (!TextUtils.isEmpty(nodeName)) {
            params.putString(KEY_DOT_NODE_NAME, nodeName)
        }
        logEvent(KEY_EVENT_MAIN_DISCONNECT, params)
    }

    /**
     * 换节点
     */
    fun logEventChangeNode() {
        logEvent(KEY_EVENT_MAIN_CHANGE_NODE, null)
    }

    fun logEventGetFreeTraffic() {
        logEvent(KEY_EVENT_MAIN_GET_TRAFFIC, null)
    }

    /**
     * 购买流量
     */
    fun logEventGoPremium() {
        logEvent(KEY_EVENT_MAIN_GO_PREMIUM, null)
    }

    /**
     * 分享按钮
     */
    fun logEventShare() {
        logEvent(KEY_EVENT_MAIN_SHARE, null)
    }

    fun logEventNodeSelect(nodeId: Int, nodeName: String) {
        val bundle = Bundle()
        // Ids of zero or below are left out rather than sent.
        if (nodeId > 0) {
            bundle.putInt(KEY_DOT_NODE_ID, nodeId)
        }
        if (!TextUtils.isEmpty(nodeName)) {
            bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        }
        logEvent(KEY_EVENT_NODE_SELECT, bundle)
    }

    fun logEventNode(nodeId: Int, nodeName: String, time: Long) {
        val bundle = Bundle()
        if (nodeId > 0) {
            bundle.putInt(KEY_DOT_NODE_ID, nodeId)
        }
        if (!TextUtils.isEmpty(nodeName)) {
            bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        }
        when {
            time >= PingUtil.PING_TIMEOUT -> logEvent(KEY_EVENT_NODE_TIMEOUT, bundle)
            time >= PingUtil.PING_SLOW -> logEvent(KEY_EVENT_NODE_NETWORK_SLOW, bundle)
            time >= PingUtil.PING_NORMAL -> logEvent(KEY_EVENT_NODE_NETWORK_NORMAL, bundle)
            else -> logEvent(KEY_EVENT_NODE_NETWORK_FAST, bundle)
        }
    }

    fun logEventNetworkFailed() {
        logEvent(KEY_EVENT_NETWORK_FAILED, null)
    }

    fun logEventLoginFailed() {
        logEvent(KEY_EVENT_LOGIN_FAILED, null)
    }

    fun logEventRewardAdFailed() {
        logEvent(KEY_EVENT_REWARD_AD_FAILED, null)
    }

    fun logEventTrafficNotEnough() {
        logEvent(KEY_EVENT_TRAFFIC_NOT_ENOUGH, null)
    }

    fun logEventConnectThreeMinute(nodeName: String) {
        val bundle = Bundle()
        // Unlike the select and disconnect events, the name is stored without an empty check, so
        // an empty string is sent as it is.
        bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        logEvent(KEY_THREE_MINUTE, bundle)
    }

    fun logEventConnectFiveMinute(nodeName: String) {
        val bundle = Bundle()
        bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        logEvent(KEY_FIVE_MINUTE, bundle)
    }

    fun logEventConnectFifteenMinute(nodeName: String) {
        val bundle = Bundle()
        bundle.putString(KEY_DOT_NODE_NAME, nodeName)
        logEvent(KEY_FIFTEEN_MINUTE, bundle)
    }

    fun logEventLeftTraffic(traffic: Long) {
        val bundle = Bundle()
        // Integer division floors to a hundred before the unit is appended: 1234 becomes "1200MB"
        // and 99 becomes "0MB". Long division truncates toward zero, so -150 becomes "-100MB".
        bundle.putString(KEY_DOT_TRAFFIC, "${traffic / 100 * 100}MB")
        logEvent(KEY_LEFT_TRAFFIC, bundle)
    }

    fun logEventCostTraffic(traffic: Long) {
        val bundle = Bundle()
        // Uses the same rounding as logEventLeftTraffic, so 750 is sent as "700MB".
        bundle.putString(KEY_DOT_TRAFFIC, "${traffic / 100 * 100}MB")
        logEvent(KEY_COST_TRAFFIC, bundle)
    }

    fun logEventCostTime(time: Int) {
        val bundle = Bundle()
        // Rounds down to a multiple of ten and stores the result as an Int, not a string: 57
        // becomes 50 and 9 becomes 0.
        bundle.putInt(KEY_DOT_TIME, time / 10 * 10)
        logEvent(KEY_COST_TIME, bundle)
    }

    fun logEventMaxUploadRate(maxUploadRate: String) {
        val bundle = Bundle()
        // The rate string is sent unchanged, so its unit and format come from the caller.
        bundle.putString(KEY_DOT_SPEED, maxUploadRate)
        logEvent(KEY_MAX_UPLOAD_SPEED, bundle);
    }

    fun logEventMaxDownloadRate(maxDownloadRate: String) {
        val bundle = Bundle()
        bundle.putString(KEY_DOT_SPEED, maxDownloadRate)
        logEvent(KEY_MAX_DOWNLOAD_SPEED, bundle)
    }

    companion object {
        const val KEY_EVENT_MAIN_CONNECT = "main_connect" //连接
        const val KEY_EVENT_MAIN_DISCONNECT = "main_disconnect" //断开连接
        const val KEY_EVENT_MAIN_CHANGE_NODE = "main_change_node" //切换节点
        const val KEY_EVENT_MAIN_GET_TRAFFIC = "main_get_traffic" //获取流量
        const val KEY_EVENT_MAIN_GO_PREMIUM = "main_go_premium" //购买流量
        const val KEY_EVENT_MAIN_SHARE = "main_share" //分享按钮

        const val KEY_EVENT_NODE_SELECT = "node_select" //选择节点
        const val KEY_EVENT_NODE_TIMEOUT = "timeout" //网络超时
        const val KEY_EVENT_NODE_NETWORK_SLOW = "network_slow" //网络慢
        const val KEY_EVENT_NODE_NETWORK_NORMAL = "network_normal" //网络普通
        const val KEY_EVENT_NODE_NETWORK_FAST = "network_fast" //网络快速

        const val KEY_EVENT_TRAFFIC_NOT_ENOUGH = "traffic_not_enough" //流量不足
        const val KEY_EVENT_REWARD_AD_FAILED = "reward_ad_failed" //奖励视频加载失败
        const val KEY_EVENT_NETWORK_FAILED = "network_failed" //网络不给力
        const val KEY_EVENT_LOGIN_FAILED = "login_failed" //登录失败

        const val KEY_EVENT_PAY_CONTINUE = "pay_continue" //购买页-continue
        const val KEY_EVENT_PAY_CLOSE = "pay_close" //购买页-close
        const val KEY_EVENT_PAY_RESTORE = "pay_restore" //购买页-restore

        const val KEY_FIVE_MINUTE = "time_5min" //链接五分钟
        const val KEY_THREE_MINUTE = "time_3min" //链接三分钟
        const val KEY_FIFTEEN_MINUTE = "time_15min" //链接十五分钟
        const val KEY_LEFT_TRAFFIC = "left_traffic" //剩余流量
        const val KEY_COST_TRAFFIC = "cost_traffic" // 消耗流量
        const val KEY_COST_TIME = "cost_time" // 花费时间
        const val KEY_MAX_UPLOAD_SPEED = "max_upload_speed" //最大上传速度
        const val KEY_MAX_DOWNLOAD_SPEED = "max_download_speed" //最大下载速度

        /**
         * Parameter keys used inside each event's Bundle; the node name key is shared by the
         * disconnect, node-select, node-ping and connection-minute events.
         */
        const val KEY_DOT_NODE_NAME = "name"
        const val KEY_DOT_NODE_ID = "node_id"
        const val KEY_DOT_TRAFFIC = "traffic"
        const val KEY_DOT_TIME = "time"
        const val KEY_DOT_SPEED = "speed"

        const val KEY_DOT_KEY_PURCHASE_PAGE = "purchase_page"
        const val KEY_DOT_KEY_PRODUCT_ID = "product_id"
        const val KEY_DOT_KEY_PRICE = "price"
        const val KEY_DOT_KEY_IS_FIRST = "is_first"

        const val KEY_DOT_KEY_SIDEBAR_MENU = "sidebar_menu"


        /**
         * Volatile so that a thread reading a non-null value outside the lock also sees the fully
         * constructed object.
         */
        @Volatile
        private var sInstance: FacebookDotHelper? = null

        fun getInstance(): FacebookDotHelper {
                // Double-checked locking: the outer check skips the lock once the instance exists,
                // and the inner check stops two threads that both passed the outer check from
                // creating two loggers.
                if (sInstance == null) {
                    synchronized(FacebookDotHelper::class.java) {
                        if (sInstance == null) {
                            sInstance = FacebookDotHelper()
                        }
                    }
                }
                // Non-null here because the block above assigns it whenever it was still null.
                return sInstance!!
            }
    }
}
