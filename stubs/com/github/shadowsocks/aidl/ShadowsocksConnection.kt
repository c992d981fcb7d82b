// Stand-in for the VPN engine (the tunnel service), which cannot run here: it moves the states, moves no bytes.
package com.github.shadowsocks.aidl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore

/**
 * A client of the tunnel service. The service runs in this process, so it never dies and
 * listenForDeath changes nothing.
 */
class ShadowsocksConnection(private val listenForDeath: Boolean = false) {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats)
        fun onServiceConnected(service: IShadowsocksService)
    }

    private var callback: Callback? = null
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            val callback = callback ?: return
            if (bandwidthTimeout <= 0 || BaseService.state != BaseService.State.Connected) return
            callback.trafficUpdated(DataStore.profileId, BaseService.stats)
            handler.postDelayed(this, bandwidthTimeout)
        }
    }

    /** While above 0 and connected, trafficUpdated comes every bandwidthTimeout milliseconds. */
    var bandwidthTimeout = 0L
        set(value) {
            field = value
            schedule()
        }

    fun connect(context: Context, callback: Callback) {
        this.callback = callback
        BaseService.connections += this
        callback.onServiceConnected(BaseService)
        schedule()
    }

    fun disconnect(context: Context) {
        BaseService.connections -= this
        callback = null
    }

    internal fun stateChanged(state: BaseService.State, profileName: String?) {
        callback?.stateChanged(state, profileName, null)
        schedule()
    }

    private fun schedule() {
        handler.removeCallbacks(tick)
        if (callback != null && bandwidthTimeout > 0) handler.postDelayed(tick, bandwidthTimeout)
    }
}
