/*
 * Shows a subscription offer screen. It asks GuidePageViewModel for the product list, picks a
 * product id from remote config, and writes that product's price into the promotion text. The
 * offer views stay hidden until a non-empty list arrives. Continue buys the chosen product through
 * BillingHelper, and Resume Purchase restores earlier purchases. Either flow closes the screen
 * once UserManager reports a VIP user, and onDestroy closes the billing connection.
 */
package com.prirara.activity

import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View.GONE
import android.view.View.VISIBLE
import com.nordarex.zdemo.BillingHelper
import com.nordarex.zdemo.PayConstants
import com.nordarex.zdemo.ToastHelper
import com.github.shadowsocks.databinding.ActivityGuidePageBinding
import com.prirara.UserManager
import com.prirara.bean.ProductBean
import com.prirara.firebase.FirebaseConfigHelper
import com.prirara.firebase.FirebaseDotHelper
import com.prirara.freemanvpn.R
import com.prirara.util.LoadingUtils
import com.prirara.util.SystemUtils

class GuidePageActivity : BaseActivity<ActivityGuidePageBinding>() {
    /**
     * Must be assigned by initViewModel before onCreate reaches initData, which calls query on it.
     */
    private lateinit var viewModel: GuidePageViewModel
    /**
     * Assigned only when the view model posts a non-empty list; getProductDetails and the Continue
     * handler read it, so it must be set before they run.
     */
    private lateinit var productList: List<ProductBean>

    /**
     * Takes the first id from remote showProductIds, falling back to the monthly product when
     * the list is null or empty.
     */
    private fun getProductId(): String {
        val splashConfig = FirebaseConfigHelper.splashConfig
        val ids = splashConfig?.showProductIds
        val productId = if (ids == null || ids.size == 0) {
            PayConstants.MONTHLY_PRODUCT
        } else {
            ids[0]
        }
        return productId
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_guide_page
    }

    override fun initViewModel() {
        viewModel = getViewModel(this@GuidePageActivity, GuidePageViewModel::class.java)
        // Showing the loading dialog also hides the offer views, so a reload hides them until new
        // products arrive; dismissing the dialog does not show them again.
        viewModel.loading.observe(this) {
            Log.v("GuidePageActivity getLoading", "it = $it")
            if (it) {
                LoadingUtils.getInstance().showLoading(this)
                hideOrShowViews(false)
            } else {
                LoadingUtils.getInstance().dismiss()
            }
        }
        viewModel.loadingFail.observe(this) {
            if (it) {
                ToastHelper.show("Network exception, please try again later")
            }
        }
        viewModel.productListLiveData.observe(this@GuidePageActivity) {
            if (it != null && it.isNotEmpty()) {
                hideOrShowViews(true)
                productList = it
                // The suffix starts as the month text and is replaced by the year text only when
                // the chosen id equals YEAR_PRODUCT.
                val productId = getProductId()
                val productDetails = getProductDetails(productId)
                var priceDuration: String? = productDetails?.price
                priceDuration += getString(R.string.dc_product_month_price)

                if (PayConstants.YEAR_PRODUCT == productId) {
                    priceDuration = productDetails?.price +
                            getString(R.string.dc_product_year_price)
                }

                // Fills the promotion template with the literal "3" and the price-with-period
                // string.
                binding.tvPrice.text = String.format(
                    getString(R.string.dc_launch_promot_tmp),
                    "3", priceDuration
                )
            }
        }
    }

    /**
     * Scans in order and returns the first product whose detail has the given id; the return
     * inside forEach exits this method, and null means no match.
     */
    private fun getProductDetails(productId: String): ProductBean? {
        run {
            productList.forEach {
                if (productId == it.detail?.productId) {
                    return it
                }
            }
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the purchase views hidden until products load, leaving only the close button
        // usable.
        hideOrShowViews(false)
        binding.tvClose.setOnClickListener {
            FirebaseDotHelper.getInstance().logEventPayClose()

            finish()
        }
        initData()
        binding.tvContinue.setOnClickListener {
            // If the chosen id has no matching detail, it retries with the monthly product; if
            // that also finds nothing, the tap does nothing.
            if (productList.isNotEmpty()) {
                var productId = getProductId()
                var productDetails = getProductDetails(productId)
                var productInfo = productDetails?.detail
                if (productInfo == null) {
                    productId = PayConstants.MONTHLY_PRODUCT
                    productDetails = getProductDetails(productId)
                    productInfo = productDetails?.detail
                }
                if (productInfo != null) {
                    showLoading()
                    // The callback hides the loading shown just before; the screen closes only if
                    // the user is VIP by then, otherwise it stays open for another try.
                    BillingHelper.getInstance(applicationContext).pay(this, productInfo) {
                        hideLoading()
                        if (UserManager.getInstance().isVip) {
                            finish()
                        }
                    }
                }
            }
        }
        binding.tvResumePurchase.setOnClickListener {
            showLoading()
            // Restore follows the same pattern as pay: hide loading in the callback, then finish
            // only for a VIP user.
            BillingHelper.getInstance(applicationContext).restore(this) {
                hideLoading()
                if (UserManager.getInstance().isVip) {
                    finish()
                }
            }
        }
    }

    private fun initData() {
        Log.v("GuidePageActivity", "initData")
        // Starts the product query; the results arrive later through productListLiveData and set
        // the price text.
        viewModel.query(applicationContext)

        binding.tvResumePurchase.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        binding.tvResumePurchase.paint.isAntiAlias = true//抗锯齿

        binding.tvTermsService.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        binding.tvTermsService.paint.isAntiAlias = true//抗锯齿

        binding.tvPrivatePolicy.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        binding.tvPrivatePolicy.paint.isAntiAlias = true//抗锯齿

        binding.tvTermsService.setOnClickListener {
            SystemUtils.openUrl(this, "https://www.vpnsite.example/tos")
        }
        binding.tvPrivatePolicy.setOnClickListener {
            SystemUtils.openUrl(this, "https://www.vpnsite.example/tos")
        }

        // Close button opacity comes from remote config, converted to Float for View.alpha.
        binding.tvClose.alpha = FirebaseConfigHelper.closeAlpha.toFloat()
    }

    /**
     * tvClose is not in this list, so the close button stays visible while the offer views are
     * hidden.
     */
    private fun hideOrShowViews(visible: Boolean) {
        binding.tvTitle.visibility = if (visible) VISIBLE else GONE
        binding.tvIcon.visibility = if (visible) VISIBLE else GONE
        binding.tvPrice.visibility = if (visible) VISIBLE else GONE
        binding.tvPrice.visibility = if (visible) VISIBLE else GONE
        binding.tvContinue.visibility = if (visible) VISIBLE else GONE
        binding.tvResumePurchase.visibility = if (visible) VISIBLE else GONE
        binding.llBotText.visibility = if (visible) VISIBLE else GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the billing connection of the BillingHelper obtained with the application
        // context.
        BillingHelper.getInstance(applicationContext).closeConnection()
    }
}
