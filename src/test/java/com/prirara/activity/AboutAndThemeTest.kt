/*
 * Tests the About page opened from the main screen and the theme dialog. Each theme choice must
 * close the dialog, store the mode under SPKey.THEME_MODE, apply it through AppCompatDelegate, and
 * mark that entry when the dialog reopens. App.onCreate must reapply a stored mode at start.
 */
package com.prirara.activity

import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.blankj.utilcode.util.SPUtils
import com.github.shadowsocks.App
import com.prirara.AppTest
import com.prirara.freemanvpn.R
import com.prirara.util.SPKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AboutAndThemeTest : AppTest() {
    @Test
    fun aboutShowsTheVersionNameAndBackCloses() {
        val main = launchMain()
        main.findViewById<TextView>(R.id.tv_about).performClick()
        // Builds the About activity from the intent the main screen queued, as the system would.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        about.findViewById<android.view.View>(R.id.iv_back).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun eachThemeIsSavedAppliedAndMarkedWhenTheDialogOpensAgain() {
        val main = launchMain()
        // Maps each dialog entry to the mode it must produce. mapOf keeps insertion order, so the
        // labels below line up with it by index.
        val modes = mapOf(
            R.id.theme_light to AppCompatDelegate.MODE_NIGHT_NO,
            R.id.theme_dark to AppCompatDelegate.MODE_NIGHT_YES,
            R.id.theme_follow to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
        )
        val labels = listOf(R.id.tv_theme_light, R.id.tv_theme_dark, R.id.tv_theme_follow)
        // Runs light, dark, then follow, so each pass also checks that the previous mark was
        // cleared.
        for ((entry, mode) in modes) {
            main.findViewById<TextView>(R.id.tv_theme).performClick()
            ShadowDialog.getLatestDialog().findViewById<android.view.View>(entry).performClick()
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertEquals(mode, SPUtils.getInstance().getInt(SPKey.THEME_MODE))
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
            main.findViewById<TextView>(R.id.tv_theme).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            // A label counts as marked when it has a compound drawable at index 2, the right-hand
            // slot.
            val marked = labels.filter { dialog.findViewById<TextView>(it).compoundDrawables[2] != null }
            // Exactly one label may be marked; for example, after choosing dark only
            // tv_theme_dark, at index 1.
            assertEquals(listOf(labels[modes.keys.indexOf(entry)]), marked)
            dialog.findViewById<android.view.View>(R.id.cancel).performClick()
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun theSavedThemeIsAppliedAtStart() {
        SPUtils.getInstance().put(SPKey.THEME_MODE, AppCompatDelegate.MODE_NIGHT_YES)
        (RuntimeEnvironment.getApplication() as App).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
