// Stand-in for the VPN engine (the tunnel service), which cannot run here: it moves the states, moves no bytes.
package com.github.shadowsocks.aidl

import com.github.shadowsocks.bg.BaseService

interface IShadowsocksService {
    val state: BaseService.State
}
