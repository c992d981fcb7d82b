/*
 * Holds a traffic summary: total, used and unused as text, plus the unused amount as a raw byte
 * count.
 */
package com.prirara.bean

data class TrafficInfo(
    val total: String,
    val used: String,
    var unused: String,

    /**
     * 实际的未使用流量字节数
     */
    val rawUnusedTraffic: Long
)
