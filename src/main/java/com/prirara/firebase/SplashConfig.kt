/*
 * Holds nullable lists of product ids and ProductConfig entries, with no detail flag.
 */
package com.prirara.firebase

data class SplashConfig(
    val showProductIds: MutableList<String>?,
    val products: MutableList<ProductConfig>?,
)
