/*
 * Wraps a TrafficInfo that may be absent, so readers must handle null.
 */
package com.prirara.bean

data class TrafficBean(
    val trafficInfo: TrafficInfo?
)
