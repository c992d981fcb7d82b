package com.prirara.bean

/**
 * A server of the node list; info is its country code, responseTime the best ping in ms (0 before
 * any ping).
 */
class NodeItem(
    val id: Int,
    val name: String,
    val server: String,
    val is_vip: Int,
    private val info: String,
) {
    var responseTime: Long = 0

    fun getInfo() = info
}
