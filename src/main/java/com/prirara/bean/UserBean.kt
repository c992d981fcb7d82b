/*
 * Holds a user's mail, token, uid, username and a Shadowsocks value, all reassignable after
 * construction.
 */
package com.prirara.bean

data class UserBean(
    var mail :String,
    var shadowsocks: Shadowsocks,
    var token:String,
    var uid:Int,
    var username:String
)
