/*
 * Shared compile-time constants naming the two subscription product IDs.
 */
package com.nordarex.zdemo

object PayConstants {
    //月订阅商品ID
    const val MONTHLY_PRODUCT = "infinate_gas_monthly"

    //Year订阅商品ID
    const val YEAR_PRODUCT = "infinate_gas_year"
}
