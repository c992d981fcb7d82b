// Stand-in for the VPN engine (the tunnel service), which cannot run here: it moves the states, moves no bytes.
package com.github.shadowsocks.preference

import com.blankj.utilcode.util.SPUtils

object DataStore {
    /** The selected profile, 0 for none. */
    var profileId: Long
        get() = SPUtils.getInstance("profiles").getLong("profileId", 0)
        set(value) = SPUtils.getInstance("profiles").put("profileId", value)
}
