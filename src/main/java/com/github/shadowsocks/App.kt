/*
 * Initialises process-wide state once at start: stores the instance for getApplication, sets up
 * the utility library and the Facebook SDK, then applies the saved night mode before any screen is
 * created.
 */
package com.github.shadowsocks

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.facebook.FacebookSdk
import com.prirara.util.SPKey

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // getApplication throws until this lateinit field is set, so this assignment comes first.
        application = this
        Utils.init(this)
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)
        // The theme mode saved by AppThemeSettingDialog; none saved follows the system.
        AppCompatDelegate.setDefaultNightMode(
            SPUtils.getInstance().getInt(SPKey.THEME_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        )
    }

    companion object {
        private lateinit var application: App

        fun getApplication(): App = application
    }
}
