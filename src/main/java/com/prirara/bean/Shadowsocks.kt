/*
 * Mutable port and VIP flag; tests flip isvip in place.
 */
package com.prirara.bean

data class Shadowsocks(
    var server_port: Int,
    var isvip: Boolean
)
