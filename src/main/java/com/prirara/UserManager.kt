/*
 * Keeps one process-wide copy of the user record, stored in shared preferences as a JSON string
 * under SPKey.USER_INFO. The userInfo getter decodes that string on first use and caches it, and
 * isVip reads the VIP flag through it. The three updateUserManager overloads change the cache and
 * write the whole record back as JSON, so the stored copy matches memory after each successful
 * update.
 */
package com.prirara

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.prirara.bean.PurchaseTokenBean
import com.prirara.bean.Shadowsocks
import com.prirara.bean.UserBean
import com.prirara.util.SPKey

/**
 * The constructor is private, so every caller shares the instance returned by getInstance.
 */
class UserManager private constructor() {
    /**
     * Null means nothing has been loaded yet or nothing is stored; only the userInfo getter fills
     * it from preferences.
     */
    private var cachedUserInfo: UserBean? = null

    companion object {
        @Volatile
        private var singleton: UserManager? = null

        fun getInstance(): UserManager {
                // Double-checked locking: the outer check skips the lock once the instance exists.
                // The inner check stops two threads that both passed the outer check from creating
                // two instances.
                if (singleton == null) {
                    synchronized(UserManager::class.java) {
                        if (singleton == null) {
                            singleton = UserManager()
                        }
                    }
                }
                return singleton!!
            }
    }

    /**
     * Changes the record returned by userInfo in place and then saves it. If there is no user or
     * no shadowsocks, nothing is changed and the save returns early.
     */
    fun updateUserManager(purchaseInfo: PurchaseTokenBean) {
        userInfo?.shadowsocks?.isvip = purchaseInfo.isvip
        userInfo?.shadowsocks?.server_port = purchaseInfo.server_port
        updateUserManager(userInfo)
    }

    fun updateUserManager(shadowsocks: Shadowsocks) {
        // This overload uses only the cache and never reads preferences, so it does nothing until
        // userInfo or another overload has filled the cache.
        cachedUserInfo?.let {
            it.shadowsocks = shadowsocks
            SPUtils.getInstance().put(SPKey.USER_INFO, GsonUtils.toJson(it))
        }
    }

    fun updateUserManager(userBean: UserBean?) {
        // A record without shadowsocks is neither cached nor saved.
        if (null == userBean || null == userBean.shadowsocks) return
        cachedUserInfo = userBean
        SPUtils.getInstance().put(SPKey.USER_INFO, GsonUtils.toJson(userBean))
    }

    val isVip: Boolean
        get() {
            val userInfo = userInfo
            return if (userInfo != null) {
                // Returns false when there is no user, no shadowsocks, or a null isvip.
                userInfo.shadowsocks?.isvip ?: false
            } else {
                false
            }
        }

    // Loaded lazily from preferences on first access.
    val userInfo: UserBean?
        get() {
            if (cachedUserInfo == null) {
                val userInfoStr = SPUtils.getInstance().getString(SPKey.USER_INFO, "")
                // An empty stored string leaves the cache null, so every later access reads
                // preferences again until a user is saved.
                if (!TextUtils.isEmpty(userInfoStr)) {
                    cachedUserInfo = GsonUtils.fromJson(userInfoStr, UserBean::class.java)
                }
            }
            return cachedUserInfo
        }
}
