/*
 * Shows the savings label on the guide page, taking the promoteDesc of the second product from the
 * remote purchase config.
 */
package com.prirara.activity

import com.github.shadowsocks.databinding.ActivityGuidePage2Binding
import com.prirara.firebase.FirebaseConfigHelper
import com.prirara.freemanvpn.R

class PayPayActivity : GuidePageActivity2() {


    override fun loadConfig() {
        val config = FirebaseConfigHelper.purchaseConfig
        if (config != null) {
            val products = config.products
            // Only a config with exactly two products is used; otherwise the fixed "60%" below
            // fills the label.
            if (null != products && products.size == 2) {
                binding.tvSave.text = String.format(getString(R.string.dc_product_save), products[1].promoteDesc)
                return
            }
        }
        val save = "60%"
        binding.tvSave.text = String.format(getString(R.string.dc_product_save), save)

    }

}
