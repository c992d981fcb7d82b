// Stand-in for the VPN engine (the tunnel service), which cannot run here: it moves the states, moves no bytes.
package com.github.shadowsocks

import com.github.shadowsocks.bg.BaseService

object Core {
    fun startService() = BaseService.start()

    fun stopService() = BaseService.stop()
}
