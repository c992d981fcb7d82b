// Stand-in for the VPN engine (the tunnel service), which cannot run here: it moves the states, moves no bytes.
package com.github.shadowsocks.database

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils

/** Keeps the profiles in the app's preferences, one JSON entry each. */
object ProfileManager {
    private val store get() = SPUtils.getInstance("profiles")

    fun createProfile(profile: Profile): Profile {
        profile.id = store.getLong("next_id", 1)
        store.put("next_id", profile.id + 1)
        store.put(profile.id.toString(), GsonUtils.toJson(profile))
        return profile
    }

    fun getProfile(id: Long): Profile? =
        store.getString(id.toString(), null)?.let { GsonUtils.fromJson(it, Profile::class.java) }
}
