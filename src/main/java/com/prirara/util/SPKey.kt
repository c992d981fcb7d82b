/*
 * Collects string keys for stored app state: first launch, user info, open count and last open
 * time, rating prompt, theme, disconnect count, start and stop times, and first connection. The
 * var entries can be reassigned at runtime.
 */
package com.prirara.util

object SPKey {


    //判断是否第一次打开启动app
    val IS_FIRST: String = "is_first"

    //用户信息
    val USER_INFO: String = "user_info"

    //app启动次数
    val APP_OPEN_COUNT: String = "app_open_count"

    //app上次打开时间
    var APP_LAST_OPEN_TIME: String = "app_last_open_time"

    //判断是否弹出过评价弹窗
    var HAS_DISPLAYED_EVLUATE: String = "has_displayed_evluate"

    // 设置app主题模式
    var THEME_MODE: String = "THEME_MODE"

    //首页 主动断开vpn次数
    var MAIN_DISCONNECT_COUNT: String = "main_disconnect_count"

    var START_TIME: String = "start_time"
    var STOP_TIME: String = "stop_time"

    //记录app第一次连接
    var IS_FIRST_CONNECT: String = "is_first_connect"

}
