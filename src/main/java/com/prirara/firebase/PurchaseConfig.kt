/*
 * Groups a showDetail flag with nullable lists of product ids and ProductConfig entries.
 */
package com.prirara.firebase

data class PurchaseConfig(
    val showDetail: Boolean,
    val showProductIds: MutableList<String>?,
    val products: MutableList<ProductConfig>?,
)
