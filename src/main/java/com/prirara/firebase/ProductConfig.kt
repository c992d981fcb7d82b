/*
 * Holds one product's name, id and promotional description as plain data.
 */
package com.prirara.firebase

data class ProductConfig(
    val productName: String,
    val productId: String,
    val promoteDesc: String
)
