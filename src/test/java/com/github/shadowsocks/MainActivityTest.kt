/*
 * Robolectric tests that drive MainActivity through its views and callbacks. They check the
 * screens it starts by reading the shadow's queue of started intents. Each test starts from
 * AppTest's setup, and connects and disconnects run against the background service as the main
 * looper is idled.
 */
package com.github.shadowsocks

import android.content.Intent
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.prirara.AppTest
import com.prirara.UserManager
import com.prirara.activity.AboutUsActivity
import com.prirara.activity.ChangeLocationActivity
import com.prirara.activity.ConnectionStatusActivity
import com.prirara.activity.GuidePageActivity
import com.prirara.activity.GuidePageActivity2
import com.prirara.activity.PayPayActivity
import com.prirara.bean.Shadowsocks
import com.prirara.bean.UserBean
import com.prirara.bean.Vip
import com.prirara.firebase.FirebaseConfigHelper
import com.prirara.freemanvpn.R
import com.prirara.util.SPKey
import com.prirara.view.AppThemeSettingDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

class MainActivityTest : AppTest() {
    /**
     * Pops the oldest intent this activity started, or returns null. Each call consumes one, so
     * tests read the intents in order.
     */
    private fun MainActivity.next(): Intent? = shadowOf(this).nextStartedActivity

    @Test
    fun connectThenDisconnectOpensTheStatusScreenAndCountsTheDisconnect() {
        // A node must be saved before launch; otherwise the connect tap opens the node list.
        selectNode()
        val main = launchMain()
        main.findViewById<TextView>(R.id.tv_connect).performClick()
        // Right after the tap the state is Connecting; idle() runs queued main-looper work until
        // Connected arrives.
        assertEquals(BaseService.State.Connecting, main.state)
        idle()
        assertEquals(BaseService.State.Connected, main.state)
        assertEquals("Disconnect", main.findViewById<TextView>(R.id.tv_connect).text.toString())
        val connected = main.next()!!
        assertEquals(ConnectionStatusActivity::class.java.name, connected.component!!.className)
        assertTrue(connected.getBooleanExtra("connectState", false))

        // Moves elapsedRealtime 200 s past the Connected time, which is exactly the connectedTime
        // expected below.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(200))
        main.findViewById<TextView>(R.id.tv_connect).performClick()
        idle()
        assertEquals(BaseService.State.Stopped, main.state)
        val disconnected = main.next()!!
        assertEquals(ConnectionStatusActivity::class.java.name, disconnected.component!!.className)
        assertFalse(disconnected.getBooleanExtra("connectState", true))
        // (connect time + 200 000 ms - connect time) / 1000 = 200.
        assertEquals(200L, disconnected.getLongExtra("connectedTime", 0))
        // The counter starts at 0 in each test, so one user stop makes it 1.
        assertEquals(1, SPUtils.getInstance().getInt(SPKey.MAIN_DISCONNECT_COUNT, 0))
    }

    @Test
    fun connectWithNoProfileOpensTheLocationList() {
        val main = launchMain()
        main.findViewById<TextView>(R.id.tv_connect).performClick()
        assertEquals(ChangeLocationActivity::class.java.name, main.next()!!.component!!.className)
        // The tap requests no start, so the state stays the Stopped one reported on bind.
        assertEquals(BaseService.State.Stopped, main.state)
    }

    @Test
    fun entriesOpenTheirScreens() {
        val main = launchMain()
        main.findViewById<TextView>(R.id.tv_premium).performClick()
        assertEquals(PayPayActivity::class.java.name, main.next()!!.component!!.className)
        main.findViewById<TextView>(R.id.tv_about).performClick()
        assertEquals(AboutUsActivity::class.java.name, main.next()!!.component!!.className)
        // The fragment's whole root view is the tap target.
        ProfilesFragment.instance!!.requireView().performClick()
        assertEquals(ChangeLocationActivity::class.java.name, main.next()!!.component!!.className)
        main.findViewById<TextView>(R.id.tv_theme).performClick()
        // The theme dialog is shown in place rather than as an activity, so it is read from
        // ShadowDialog.
        assertTrue(ShadowDialog.getLatestDialog() is AppThemeSettingDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun launchPurchasePageFollowsSplashView() {
        FirebaseConfigHelper.splashView = "1"
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(GuidePageActivity::class.java.name, first.next()!!.component!!.className)
        FirebaseConfigHelper.splashView = "2"
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(GuidePageActivity2::class.java.name, second.next()!!.component!!.className)
        // Once a VIP account is stored, no launch page is started and the queue is empty.
        UserManager.getInstance().updateUserManager(UserBean("", Shadowsocks(1025, true), "token", 1, "user1"))
        assertNull(Robolectric.buildActivity(MainActivity::class.java).setup().get().next())
    }

    @Test
    fun showsWhetherTheUserIsVip() {
        val main = launchMain()
        assertEquals("Free", main.findViewById<TextView>(R.id.tv_vip).text.toString())
        // The post is made on the main thread and the subscriber uses MAIN mode, so the label
        // changes before post returns.
        EventBus.getDefault().post(Vip().apply { isVip = true })
        assertEquals("VIP", main.findViewById<TextView>(R.id.tv_vip).text.toString())
    }

    @Test
    fun keepsTheHighestRatesSeen() {
        val main = launchMain()
        // The asserts show the rx rate is the second argument and the rx total the fourth: the
        // peaks are rx 900 from the first call and tx 500 from the second.
        main.trafficUpdated(0, com.github.shadowsocks.aidl.TrafficStats(300, 900, 1000, 5000))
        main.trafficUpdated(0, com.github.shadowsocks.aidl.TrafficStats(500, 100, 2000, 6000))
        assertEquals(900L, main.maxDownloadRate)
        assertEquals(500L, main.maxUploadRate)
        // stats keeps only the latest update.
        assertEquals(6000L, main.stats!!.rxTotal)
    }
}
