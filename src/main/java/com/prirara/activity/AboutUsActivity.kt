/*
 * Shows the app's version name and closes when the back icon is tapped. BaseActivity inflates the
 * layout named by getLayoutResID before initView binds these views.
 */
package com.prirara.activity

import android.os.Bundle
import android.view.View
import com.github.shadowsocks.databinding.AboutUsBinding
import com.prirara.freemanvpn.R
import com.prirara.util.SystemUtils

class AboutUsActivity : BaseActivity<AboutUsBinding>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        binding.tvVersion.text = SystemUtils.getVersionName(this)
        binding.ivBack.setOnClickListener { view: View? -> finish() }
    }

    override fun getLayoutResID(): Int {
        return R.layout.about_us
    }
}
