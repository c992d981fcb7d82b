/*
 * Runs SplashActivity under Robolectric, covering its theme and layout, the start that registers
 * the device and opens MainActivity, the remote config callback, and the two ways a failed
 * registration ends, with or without a cached user. The failures come from stopping the server
 * before the splash starts.
 */
package com.prirara.activity

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import com.github.shadowsocks.MainActivity
import com.prirara.AppTest
import com.prirara.UserManager
import com.prirara.firebase.FirebaseConfigHelper
import com.prirara.freemanvpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashActivityTest : AppTest() {
    @Test
    fun opensWithItsThemeAndLayout() {
        // create() alone runs only onCreate, which is enough to check the theme colour and the
        // layout's first text.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        val primary = TypedValue().also { splash.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, it, true) }
        assertEquals(splash.getColor(R.color.theme_color), primary.data)
        val content = splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(splash.getString(R.string.app_name), (content.getChildAt(0) as TextView).text)
    }

    /** The start: remote config, registration with the server, the user stored, the main screen. */
    @Test
    fun registersTheDeviceAndOpensTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        val user = UserManager.getInstance().userInfo!!
        // The ApiServer replacement numbers users from its count, users.size + 1, so the first
        // device registered gets uid 1 and starts as not VIP.
        assertEquals(1, user.uid)
        assertEquals(false, user.shadowsocks.isvip)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The intent the splash started is handed to MainActivity, so the main screen opens as it
        // would after the splash.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val shown = listOf(R.id.tv_vip, R.id.tv_profile_name, R.id.tv_connect).map { main.findViewById<TextView>(it).text }
        println("Main screen: " + shown.joinToString(" | "))
        assertEquals(listOf("Free", "Select a location", "Connect"), shown.map { it.toString() })
    }

    /** A remote config fetch that completes after the five-second countdown reports ready once. */
    @Test
    fun configIsReadyOnceWhenTheFetchOutlastsTheCountdown() {
        var ready = 0
        FirebaseConfigHelper.getInstance().getFirebaseRemoteConfig { ready++ }
        // Waits in real time past the five seconds. idle() then runs the callbacks posted
        // meanwhile, so any second report would be counted too.
        Thread.sleep(6_000)
        idle()
        assertEquals(1, ready)
    }

    @Test
    fun failedRegistrationWithNoCachedUserToastsAndCloses() {
        server.stop()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        assertEquals("login failed;", toastText())
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun failedRegistrationGoesOnWithTheCachedUser() {
        // register() leaves a cached user. When registration fails, the splash must carry on with
        // that user and keep its token.
        val cached = register()
        server.stop()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals(cached.token, UserManager.getInstance().userInfo!!.token)
    }
}
