// Stand-in for the VPN engine (the tunnel service), which cannot run here: it moves the states, moves no bytes.
package com.github.shadowsocks.bg

import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore

/**
 * The tunnel service: start goes Connecting then Connected, stop goes Stopping then Stopped, each
 * step on the main thread, and every connected ShadowsocksConnection hears each state.
 */
object BaseService : IShadowsocksService {
    enum class State(val canStop: Boolean = false) {
        Idle,
        Connecting(true),
        Connected(true),
        Stopping,
        Stopped,
    }

    override var state = State.Stopped
        private set
    internal val connections = mutableSetOf<ShadowsocksConnection>()
    private val handler get() = Handler(Looper.getMainLooper())

    /** No tunnel runs, so no byte passes through it. */
    internal val stats get() = TrafficStats(0, 0, 0, 0)

    internal fun start() {
        if (state.canStop) return
        moveTo(State.Connecting)
        handler.post { if (state == State.Connecting) moveTo(State.Connected) }
    }

    internal fun stop() {
        if (!state.canStop) return
        moveTo(State.Stopping)
        handler.post { moveTo(State.Stopped) }
    }

    private fun moveTo(state: State) {
        this.state = state
        val profileName = ProfileManager.getProfile(DataStore.profileId)?.name
        connections.toList().forEach { it.stateChanged(state, profileName) }
    }
}
