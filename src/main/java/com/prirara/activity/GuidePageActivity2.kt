/*
 * Shows a two-card subscription screen (monthly on the left, yearly on the right) that keeps its
 * purchase controls hidden until the view model delivers a product list, then fills in the prices
 * and lets the user buy or restore. onCreate wires the click listeners, applies remote-config text
 * and calls initData, which starts the query on the view model assigned in initViewModel. The
 * productListLiveData observer stores productList and builds monthText and yearText, which the
 * card listeners and the continue button read later. Purchases and restores go through
 * BillingHelper, and the screen closes only if UserManager reports VIP afterwards.
 */
package com.prirara.activity

import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.nordarex.zdemo.BillingHelper
import com.nordarex.zdemo.PayConstants
import com.nordarex.zdemo.ToastHelper
import com.github.shadowsocks.databinding.ActivityGuidePage2Binding
import com.prirara.UserManager
import com.prirara.bean.ProductBean
import com.prirara.firebase.FirebaseConfigHelper
import com.prirara.firebase.FirebaseDotHelper
import com.prirara.freemanvpn.R
import com.prirara.util.LoadingUtils
import com.prirara.util.SystemUtils

/**
 * loadConfig is open, so a subclass can replace how the save text and close-button alpha are
 * chosen.
 */
open class GuidePageActivity2 : BaseActivity<ActivityGuidePage2Binding>() {

    /**
     * Assigned in initViewModel; initData calls query on it, so it must be assigned before
     * initData runs.
     */
    private lateinit var viewModel: GuidePage2ViewModel
    override fun getLayoutResID(): Int {
        return R.layout.activity_guide_page2
    }

    /**
     * Built by the product-list observer and shown in tvPrice when the left card is clicked.
     */
    private lateinit var monthText: String

    private lateinit var yearText: String

    /**
     * Holds only lists of two or more items, because the observer assigns it only then;
     * getProductDetails searches it by product id.
     */
    private lateinit var productList: List<ProductBean>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.tvClose.setOnClickListener {
            FirebaseDotHelper.getInstance().logEventPayClose()
            finish()
        }

        binding.tvContinue.setOnClickListener {
            // Indexes 0 and 1 are used as the monthly and yearly prices. For example, with the
            // right card selected, the yearly detail is paired with productList[1].price.
            if (productList.size > 1) {
                // Monthly product by default, yearly one when the right card is selected
                val productDetails = getProductDetails(PayConstants.MONTHLY_PRODUCT)
                var productDetail = productDetails?.detail
                var productPrice =  productList[0].price
                if(binding.clRight.isSelected) {
                    val productDetailsYear = getProductDetails(PayConstants.YEAR_PRODUCT)
                    productDetail = productDetailsYear?.detail

                    productPrice = productList[1].price
                }
                // If no product matches the chosen id, the click does nothing and no loading
                // indicator is shown.
                if (productDetail != null) {
                    // A missing price skips only the analytics event; the payment still starts.
                    if (productPrice != null) {
                        FirebaseDotHelper.getInstance().logEventPayContinue(productDetail.productId, productPrice)
                    }
                    showLoading()
                    // The callback always hides loading, but the screen stays open when the user
                    // is not VIP, so they can try again.
                    BillingHelper.getInstance(applicationContext).pay(this, productDetail){
                        hideLoading()
                        if(UserManager.getInstance().isVip){
                            ToastHelper.show(getString(R.string.dc_purchase_done))
                            finish()
                        }
                    }
                }

            }
        }
        binding.tvResumePurchase.setOnClickListener {
            showLoading()
            // The restore callback has two outcomes: VIP closes the screen with a success toast,
            // and anything else shows a toast saying nothing was restored.
            BillingHelper.getInstance(applicationContext).restore(this){
                hideLoading()
                if(UserManager.getInstance().isVip){
                    ToastHelper.show(getString(R.string.dc_purchase_restore_done))
                    finish()
                }else{
                    ToastHelper.show(getString(R.string.dc_purchase_restore_none))
                }
            }
        }

        // monthText and yearText are set only when the product list arrives, and these cards are
        // hidden until then.
        binding.clLeft.setOnClickListener {
            binding.clLeft.isSelected = true
            binding.ivLeft.visibility = View.VISIBLE
            binding.ivRight.visibility = View.GONE
            binding.clRight.isSelected = false
            binding.tvPrice.text = monthText
        }
        binding.clRight.setOnClickListener {
            binding.clRight.isSelected = true
            binding.clLeft.isSelected = false
            binding.ivLeft.visibility = View.GONE
            binding.ivRight.visibility = View.VISIBLE
            binding.tvPrice.text = yearText
        }
        // Assigning flags replaces every paint flag with the underline alone, which clears
        // anti-aliasing, so the next line turns it back on.
        binding.tvResumePurchase.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.tvResumePurchase.paint.isAntiAlias  = true

        binding.tvTermsService.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.tvTermsService.paint.isAntiAlias  = true

        binding.tvPrivatePolicy.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.tvPrivatePolicy.paint.isAntiAlias  = true

        binding.tvLeftPName.text = getString(R.string.dc_product_month)
        binding.tvRightPName.text = getString(R.string.dc_product_year)

        loadConfig()

        binding.tvTermsService.setOnClickListener {
            openUrl()
        }

        binding.tvPrivatePolicy.setOnClickListener {
            openUrl()
        }

        // The loading-observer comment explains why the views are hidden until the product list
        // arrives.
        initData()

        hideOrShowViews(false)

    }

    open fun loadConfig(){
        val config = FirebaseConfigHelper.splashConfig
        if(config != null){
            val products = config.products
            // Needs exactly two configured products, and puts the second one's promoteDesc into
            // the save text. Any other count, or no config, uses the fixed fallback. The close
            // alpha is set on both paths.
            if(products != null && products.size == 2){
                binding.tvSave.text = String.format(getString(R.string.dc_product_save), products[1].promoteDesc)
                binding.tvClose.alpha = FirebaseConfigHelper.closeAlpha.toFloat()
                return
            }
        }

        binding.tvSave.text = String.format(getString(R.string.dc_product_save), "60%")
        binding.tvClose.alpha = FirebaseConfigHelper.closeAlpha.toFloat()
    }

    /**
     * The terms and privacy links both call this method, so they open the same address.
     */
    fun openUrl(){
        SystemUtils.openUrl(this, "https://www.vpnterms.example/tos")
    }


    private fun initData() {
        viewModel.query(this)
        // The yearly card is selected by default, matching yearText being shown first when prices
        // load.
        binding.clRight.isSelected = true
        binding.ivLeft.visibility = View.GONE
    }

    private fun hideOrShowViews(isVisible: Boolean) {
        binding.llTitle.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.llTips.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.llGrid.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.tvPrice.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.tvContinue.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.tvResumePurchase.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.llBotText.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun initViewModel() {
        viewModel = getViewModel(this, GuidePage2ViewModel::class.java)
        viewModel.loading.observe(this) {
            Log.v("GuidePageActivity2 getLoading", "it = $it")
            // A false value only dismisses the spinner. The hidden views come back only through
            // the product-list observer, so a failed load leaves them hidden.
            if (it) {
                LoadingUtils.getInstance().showLoading(this)
                hideOrShowViews(false)
            } else {
                LoadingUtils.getInstance().dismiss()
            }

        }


        viewModel.loadingFail.observe(this, Observer {
            if (it) {
                ToastHelper.show("Network exception, please try again later")
            }
        })

        viewModel.productListLiveData.observe(this) {
            // A null list, or one with fewer than two items, leaves the views hidden and
            // productList unset.
            if (it != null && it.size > 1) {
                hideOrShowViews(true)
                this.productList = it
                val productMonth = getProductDetails(PayConstants.MONTHLY_PRODUCT)
                binding.tvLeftPrice.text = productMonth?.price + getString(R.string.dc_product_month_price)
                // monthText is built from the price text just displayed, so it carries the same
                // price string and suffix.
                monthText = String.format(getString(R.string.dc_launch_promot_tmp), "3",  binding.tvLeftPrice.text.toString())

                val productYear = getProductDetails(PayConstants.YEAR_PRODUCT)

                binding.tvRightPrice.text = productYear?.price + getString(R.string.dc_product_year_price)
                yearText = String.format(getString(R.string.dc_launch_promot_tmp), "7",  binding.tvRightPrice.text.toString())
                // The yearly text is shown first, matching the right card that initData selected.
                binding.tvPrice.text = yearText
            }

            Log.v("GuidePageActivity2 getProductListLiveData", "")
        }

    }

    /**
     * A linear search that returns the first product whose detail has the given id. It returns
     * null when nothing matches or when a product's detail is null.
     */
    private fun getProductDetails(productId: String): ProductBean? {
        for (product in productList) {
            if (productId == product.detail?.productId) {
                return product
            }
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
