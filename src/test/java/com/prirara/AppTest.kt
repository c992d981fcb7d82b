package com.prirara

import android.os.Looper
import android.widget.TextView
import apiserver.ApiServer
import com.android.billingclient.api.BillingClient
import com.blankj.utilcode.util.SPUtils
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.ProfilesFragment
import com.github.shadowsocks.bg.BaseService
import com.nordarex.zdemo.BillingHelper
import com.prirara.api.ApiServiceHolder
import com.prirara.repository.AppRepository
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the API server replacement and points the app at it. Robolectric keeps static fields
 * between tests, so the app's singletons and the stand-ins' state start afresh here.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ApiServer

    @Before
    fun startApp() {
        server = ApiServer().start()
        System.setProperty("api.base.url", server.url)
        ApiServiceHolder.resetApiService()
        AppRepository.setInstance(null)
        clearStatic(UserManager::class.java, "singleton")
        clearStatic(BillingHelper::class.java, "instance")
        clearStatic(MainActivity::class.java, "instance")
        clearStatic(MainActivity::class.java, "stateListener")
        clearStatic(ProfilesFragment::class.java, "instance")
        (staticField(SPUtils::class.java, "SP_UTILS_MAP") as MutableMap<*, *>).clear()
        BaseService.connections.clear()
        BaseService.stop()
        idle()
        BillingClient.resetAccount()
    }

    @After
    fun stopServer() = server.stop()

    private fun staticField(type: Class<*>, name: String) =
        type.getDeclaredField(name).apply { isAccessible = true }.get(null)

    private fun clearStatic(type: Class<*>, name: String) =
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)

    /** The text of the latest toast; utilcode's toasts show it in a view of their own. */
    fun toastText(): String? {
        val view = ShadowToast.getLatestToast()?.view ?: return ShadowToast.getTextOfLatestToast()
        return if (view is TextView) view.text.toString() else view.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, while HTTP answers and pings come in. */
    fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }
}
