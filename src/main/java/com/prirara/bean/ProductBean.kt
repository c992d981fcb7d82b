package com.prirara.bean

import com.android.billingclient.api.ProductDetails

/**
 * A subscription as the purchase pages show it; price is the formatted price without decimals.
 */
class ProductBean {
    var id: String? = null
    var name: String? = null
    var detail: ProductDetails? = null
    var price: String? = null
}
