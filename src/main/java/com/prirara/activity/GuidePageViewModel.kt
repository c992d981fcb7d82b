/*
 * Loads billing products for the guide page and turns them into ProductBean items for the UI.
 * query sets the loading flags on the caller's thread, then BillingHelper reports back through a
 * callback. That callback publishes with postValue, either the product list into
 * productListLiveData or, on failure, the loading and loadingFail flags inherited from
 * BaseViewModel.
 */
package com.prirara.activity

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.ProductDetails
import com.nordarex.zdemo.BillingHelper
import com.prirara.base.BaseViewModel
import com.prirara.bean.ProductBean

open class GuidePageViewModel : BaseViewModel() {

    val productListLiveData = MutableLiveData<List<ProductBean>>()

    fun query(context: Context) {
        Log.i("GuidePageViewModel", "query")
        // These flags are reset with setValue, so query must be called on the main thread; the
        // callback below uses postValue instead.
        loadingFail.value = false
        loading.value = true

        // Fewer than two products counts as failure, so a result with exactly one product takes
        // the else branch and sets loadingFail.
        BillingHelper.getInstance(context).query { isSuccess, result ->
            if (isSuccess && result != null && result.size > 1) {
                Log.i("GuidePageViewModel", "isSuccess")
                loading.postValue(false)
                loadingFail.postValue(false)

                val list = arrayListOf<ProductBean>()
                result.forEach { productDetailsResult ->

                    val bean = ProductBean()
                    bean.id = productDetailsResult.productId
                    bean.name = productDetailsResult.name
                    bean.detail = productDetailsResult
                    val subscriptionOfferDetailsList: MutableList<ProductDetails.SubscriptionOfferDetails>? =
                        productDetailsResult.subscriptionOfferDetails
                    if (subscriptionOfferDetailsList != null && subscriptionOfferDetailsList.isNotEmpty()) {
                        // The price shown is the largest priceAmountMicros among every pricing
                        // phase of every offer. highestAmount is not reset between offers, so
                        // bean.price is rewritten after each offer and ends with the overall
                        // maximum. Products with no offers keep ProductBean's default price.
                        var highestPhase: ProductDetails.PricingPhase? = null
                        var highestAmount: Long = Long.MIN_VALUE
                        subscriptionOfferDetailsList.forEach {
                            val ls = it.pricingPhases.pricingPhaseList
                            ls.forEach { price ->
                                if (price.priceAmountMicros > highestAmount) {
                                    highestAmount = price.priceAmountMicros
                                    highestPhase = price
                                }
                            }
                            if (highestPhase != null) {
                                var ori = highestPhase!!.formattedPrice
                                //去掉小数点及之后的数字
                                val index = ori.lastIndexOf('.')
                                if (-1 != index) {
                                    // Cuts from the last '.' onward: "$9.99" has index 2 and
                                    // length 5, so dropLast(3) leaves "$9". A price without '.' is
                                    // kept whole.
                                    ori = ori.dropLast(ori.length - index)
                                }

                                bean.price = ori
                            }
                        }
                    }
                    list.add(bean)
                }
                productListLiveData.postValue(list)

            } else {
                Log.i("GuidePageViewModel", "FFF")
                loading.postValue(false)
                loadingFail.postValue(true)
            }
        }
    }
}
