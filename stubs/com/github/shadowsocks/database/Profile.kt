// Stand-in for the VPN engine (the tunnel service), which cannot run here: it moves the states, moves no bytes.
package com.github.shadowsocks.database

/** A node to tunnel through; id is given by ProfileManager. */
data class Profile(
    var id: Long = 0,
    var name: String? = null,
    var country: String? = null,
    var serverId: Int = 0,
)
