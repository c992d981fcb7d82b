// Stand-in for the VPN engine (the tunnel service), which cannot run here: it moves the states, moves no bytes.
package com.github.shadowsocks.aidl

/** Rates in bytes per second, totals in bytes. */
data class TrafficStats(val txRate: Long, val rxRate: Long, val txTotal: Long, val rxTotal: Long)
