/*
 * Two server fields: whether the account is VIP, and its server port.
 */
package com.prirara.bean

data class PurchaseTokenBean(
    val isvip: Boolean,
    val server_port: Int
)
