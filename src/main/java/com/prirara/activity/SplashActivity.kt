/*
 * Starts login and config loading through SplashViewModel, then opens MainActivity once a user is
 * delivered, or shows a toast and finishes if none is.
 */
package com.prirara.activity

import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.databinding.SplashActivityBinding
import com.prirara.UserManager
import com.prirara.freemanvpn.R

class SplashActivity : BaseActivity<SplashActivityBinding>() {
    private lateinit var viewModel: SplashViewModel

    companion object {
        /**
         * SplashViewModel reads this to initialize MobileAds. It is set in onCreate and cleared in
         * onDestroy.
         */
        var instance: SplashActivity? = null
    }

    override fun getLayoutResID() = R.layout.splash_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // instance is set before init() so the config callback can reach this activity to
        // initialize MobileAds. init() needs viewModel already assigned by initViewModel, or the
        // lateinit access throws.
        instance = this
        viewModel.init()
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    override fun initViewModel() {
        viewModel = getViewModel(this, SplashViewModel::class.java)
        viewModel.userInfo.observe(this) {
            // Null arrives when neither the registration response nor the cached UserManager user
            // supplied one.
            if (it == null) {
                ToastUtils.showShort("login failed;")
                finish()
            } else {
                UserManager.getInstance().updateUserManager(it)
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }
}
