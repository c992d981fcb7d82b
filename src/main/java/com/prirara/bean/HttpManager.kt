package com.prirara.bean

object HttpManager {
    /**
     * The API base URL, from the system property api.base.url; it must end in '/'.
     */
    fun getHostAddress(): String = System.getProperty("api.base.url", "http://127.0.0.1:18080/")
}
