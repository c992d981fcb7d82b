/*
 * Tests ConnectionStatusActivity as MainActivity opens it after a connect or after a user
 * disconnect. It covers the connected labels, the ticking timer, gift and traffic panels,
 * analytics events, the VIP view, the free-traffic bonus with and without an ad, the rating dialog
 * and panel, the store page for high ratings, and the premium entry. statusScreen builds every
 * case the same way and reuses the exact intent MainActivity started, so the extras the screen
 * reads are the real ones.
 */
package com.prirara.activity

import android.app.AlertDialog
import android.content.Intent
import android.text.format.Formatter
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.utils.CountryIcon
import com.prirara.AppTest
import com.prirara.UserManager
import com.prirara.firebase.FirebaseConfigHelper
import com.prirara.freemanvpn.R
import com.prirara.util.SPKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

class ConnectionStatusActivityTest : AppTest() {
    /**
     * Kept so tests can check the main screen after the status screen acts.
     */
    private lateinit var main: MainActivity

    /** The status screen as the main screen opens it after a connect, or a disconnect 200 s later. */
    private fun statusScreen(connected: Boolean, vip: Boolean = false, beforeOpen: () -> Unit = {}): ConnectionStatusActivity {
        // Registers first. With vip set, the stored account's flag is then changed in place,
        // before the connection and the status screen read it.
        register()
        if (vip) UserManager.getInstance().userInfo!!.shadowsocks.isvip = true
        selectNode()
        main = launchMain()
        main.findViewById<TextView>(R.id.tv_connect).performClick()
        idle()
        // The first started intent is the Connected summary; in the disconnected case it is
        // replaced below.
        var intent: Intent = shadowOf(main).nextStartedActivity
        if (!connected) {
            // Totals fed before the stop: 2048 bytes up and 10240 down, which the disconnected
            // screen shows in tv_rate.
            main.trafficUpdated(1, TrafficStats(0, 0, 2048, 10240))
            // 200 s of session, which the screen shows as 00h 03m 20s.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(200))
            main.findViewById<TextView>(R.id.tv_connect).performClick()
            idle()
            intent = shadowOf(main).nextStartedActivity
        }
        // Runs before the activity is built, so server or config changes affect its first
        // requests.
        beforeOpen()
        return Robolectric.buildActivity(ConnectionStatusActivity::class.java, intent).setup().get()
    }

    private fun ConnectionStatusActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun connectedStatusTicksAndShowsTheGiftRatesAndRemainingTraffic() {
        val status = statusScreen(connected = true)
        assertEquals("Connected", status.text(R.id.tv_title))
        assertEquals("United States", status.text(R.id.tv_connected_name))
        assertEquals(CountryIcon.countryIconMap["us"], shadowOf(status.findViewById<android.widget.ImageView>(R.id.iv_connected_icon).drawable).createdFromResId)
        // A connected free user sees a 500MB gift, while the matching free-traffic text stays
        // hidden.
        assertEquals(" +500MB", status.text(R.id.tv_gift))
        assertEquals(View.GONE, status.findViewById<View>(R.id.tv_get_free_traffic).visibility)
        // Remaining traffic arrives over HTTP, so the test waits for it; 300MB is the value
        // expected here.
        waitFor { status.text(R.id.tv_remainder) == "Available traffic: 300MB" }
        val ticks = status.text(R.id.tv_connected_time)
        // Advances the status screen's looper by 2 s, so the connected-time text must change.
        shadowOf(status.mainLooper).idleFor(Duration.ofSeconds(2))
        assertTrue(ticks != status.text(R.id.tv_connected_time))
        // No traffic update came, so both rates read 0 B/s.
        assertEquals("↑ 0 B/s ↓ 0 B/s", status.text(R.id.tv_rate))
        // A free user gets one banner view.
        assertEquals(1, status.findViewById<FrameLayout>(R.id.fl_banner).childCount)
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.cl_get_free_traffic).visibility)
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.cl_go_premium).visibility)
    }

    @Test
    fun disconnectedStatusShowsTotalsTimeAndLogsTheEvents() {
        val status = statusScreen(connected = false)
        assertEquals("Disconnected", status.text(R.id.tv_title))
        // After a disconnect the totals are shown instead of rates, formatted by the platform's
        // Formatter.
        assertEquals("↑ ${Formatter.formatFileSize(status, 2048)} ↓ ${Formatter.formatFileSize(status, 10240)}", status.text(R.id.tv_rate))
        assertEquals("00h 03m 20s", status.text(R.id.tv_connected_time))
        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.substringBefore(' ') }
        // A 200 s session logs time_3min but not time_5min, along with the duration and peak-speed
        // events.
        assertTrue(events.containsAll(listOf("time_3min", "cost_time", "max_download_speed", "max_upload_speed")))
        assertFalse(events.contains("time_5min"))
    }

    @Test
    fun remainingTrafficFallsBackWhenTheRequestFails() {
        // Stopping the server before the screen is built makes the traffic request fail; the same
        // 300MB must still appear.
        val status = statusScreen(connected = true) { server.stop() }
        waitFor { status.text(R.id.tv_remainder) == "Available traffic: 300MB" }
    }

    @Test
    fun vipUserSeesNoTrafficPanelsAndTheAccountStateIsPosted() {
        val status = statusScreen(connected = true, vip = true)
        assertEquals(View.GONE, status.findViewById<View>(R.id.tv_remainder).visibility)
        assertEquals(View.GONE, status.findViewById<View>(R.id.cl_get_free_traffic).visibility)
        assertEquals(0, status.findViewById<FrameLayout>(R.id.fl_banner).childCount)
        // The server knows this account as free: getSsinfo says so and the main screen follows.
        waitFor { !UserManager.getInstance().isVip }
        assertEquals("Free", main.findViewById<TextView>(R.id.tv_vip).text.toString())
    }

    @Test
    fun freeTrafficShowsTheAdAndTheBonusGrowsTheRemainder() {
        val status = statusScreen(connected = true)
        waitFor { status.text(R.id.tv_remainder) == "Available traffic: 300MB" }
        status.findViewById<View>(R.id.cl_get_free_traffic).performClick()
        // Claiming free traffic adds 500MB, so 300 becomes 800.
        waitFor { status.text(R.id.tv_remainder) == "Available traffic: 800MB" }
    }

    @Test
    fun proxyLoadAdWhenDisconnectedGrantsTheFailBonusWithoutAnAd() {
        // With proxyLoadAd on and a disconnected screen, no banner is added and the tap grants the
        // bonus directly.
        FirebaseConfigHelper.proxyLoadAd = true
        val status = statusScreen(connected = false)
        assertEquals(0, status.findViewById<FrameLayout>(R.id.fl_banner).childCount)
        status.findViewById<View>(R.id.cl_get_free_traffic).performClick()
        assertEquals("Continue", toastText())
        // That bonus is 50MB, so 300 becomes 350.
        waitFor { status.text(R.id.tv_remainder) == "Available traffic: 350MB" }
    }

    @Test
    fun reviewDialogOpensOnceAtTheFirstPopCount() {
        // The disconnect in statusScreen raises the stored 1 to 2 before the screen opens.
        SPUtils.getInstance().put(SPKey.MAIN_DISCONNECT_COUNT, 1)
        val status = statusScreen(connected = false)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals(View.GONE, status.findViewById<View>(R.id.cl_evaluate).visibility)
        // The shown flag is stored, so a second status screen opens no dialog.
        assertTrue(SPUtils.getInstance().getBoolean(SPKey.HAS_DISPLAYED_EVLUATE))
        ShadowAlertDialog.reset()
        // A second screen built from the same intent must not show the dialog again.
        Robolectric.buildActivity(ConnectionStatusActivity::class.java, status.intent).setup()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun reviewPanelSendsTheRating() {
        // The disconnect raises 2 to 3; at that count the inline rating panel is shown.
        SPUtils.getInstance().put(SPKey.MAIN_DISCONNECT_COUNT, 2)
        val status = statusScreen(connected = false)
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.cl_evaluate).visibility)
        status.findViewById<RatingBar>(R.id.rb_rating).rating = 3f
        status.findViewById<TextView>(R.id.et_evaluate).text = "fast"
        status.findViewById<View>(R.id.tv_review_now).performClick()
        waitFor { server.ratings.isNotEmpty() }
        // The server records the form as strings, so a 3-star float arrives as "3.0".
        assertEquals(mapOf("star" to "3.0", "desc" to "fast"), server.ratings[0])
    }

    @Test
    fun reviewDialogSendsTheRatingAndAFailureToasts() {
        val status = statusScreen(connected = true)
        // 2 stars are set on the screen's bar before the dialog is read; the dialog's own form is
        // filled in below.
        status.findViewById<RatingBar>(R.id.rb_rating).rating = 2f
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<TextView>(R.id.et_evaluate).text = "slow"
        dialog.findViewById<View>(R.id.tv_review_now).performClick()
        // A progress dialog shows while the rating is sent and must close once the server answers.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { server.ratings.isNotEmpty() }
        assertEquals(mapOf("star" to "2.0", "desc" to "slow"), server.ratings[0])
        waitFor { !ShadowDialog.getLatestDialog().isShowing }

        // A second send with the server down must end in the network-error toast.
        server.stop()
        dialog.findViewById<View>(R.id.tv_review_now).performClick()
        waitFor { toastText() == "Network exception, please try again later" }
    }

    @Test
    fun highRatingOpensTheStorePage() {
        val status = statusScreen(connected = true)
        status.findViewById<RatingBar>(R.id.rb_rating).rating = 2f
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // 4 stars in the dialog close it and open this package's store page. The intent is started
        // from the application context, so it is read there.
        dialog.findViewById<RatingBar>(R.id.rb_rating).rating = 4f
        assertFalse(dialog.isShowing)
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://play.google.com/store/apps/details?id=com.prirara.freemanvpn", store.dataString)
    }

    @Test
    fun goPremiumOpensThePurchasePageOrTheBillingFlow() {
        val status = statusScreen(connected = true)
        status.findViewById<View>(R.id.cl_go_premium).performClick()
        // With the default purchase config, the entry opens the purchase page.
        assertEquals(PayPayActivity::class.java.name, shadowOf(status).nextStartedActivity.component!!.className)

        // With showDetail false, the entry starts the billing flow directly. Here that flow ends
        // in a user cancel, so a toast shows, no page opens and the user stays free.
        FirebaseConfigHelper.purchaseConfig = FirebaseConfigHelper.purchaseConfig!!.copy(showDetail = false)
        status.findViewById<View>(R.id.cl_go_premium).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("The user canceled", toastText())
        assertNull(shadowOf(status).nextStartedActivity)
        assertFalse(UserManager.getInstance().isVip)
    }
}
