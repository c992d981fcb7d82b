package com.prirara

import android.os.Looper
import android.widget.TextView
import apiserver.ApiServer
import com.android.billingclient.api.BillingClient
import com.blankj.utilcode.util.SPUtils
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.ProfilesFragment
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.nordarex.zdemo.BillingHelper
import com.prirara.api.ApiServiceHolder
import com.prirara.api.RespCallback
import com.prirara.bean.UserBean
import com.prirara.firebase.FirebaseConfigHelper
import com.prirara.repository.AppRepository
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        var loaded = false
        FirebaseConfigHelper.getInstance().getFirebaseRemoteConfig { loaded = true }
        waitFor { loaded }
    }

    /** The main screen, with the launch purchase page that it opens for a free user taken off. */
    fun launchMain(splashView: String = "1"): MainActivity {
        FirebaseConfigHelper.splashView = splashView
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        if (!UserManager.getInstance().isVip) shadowOf(main).nextStartedActivity
        return main
    }

    fun selectNode(name: String = "United States", country: String = "US", serverId: Int = 1) {
        DataStore.profileId = ProfileManager.createProfile(Profile(name = name, country = country, serverId = serverId)).id
    }

    /** Registers this device with the server and stores the user, as the splash screen does. */
    fun register(): UserBean {
        var user: UserBean? = null
        AppRepository.getInstance().autoReg(object : RespCallback<UserBean>() {
            override fun onRespSuccess(resp: UserBean?) {
                user = resp
            }
        })
        waitFor { user != null }
        UserManager.getInstance().updateUserManager(user)
        return user!!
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
