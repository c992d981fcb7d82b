package com.prirara.repository

import android.app.Application
import android.content.Context
import com.prirara.api.ApiServiceHolder
import com.prirara.api.ApiV1Interface

/**
 * 对外数据仓库
 */
open class BaseApiRepository(context: Context) {
    /**
     * App 层级的全局上下文
     */
    var mContext: Application = context.applicationContext as Application

    /**
     * 网络数据请求，读取时总是返回 ApiServiceHolder 中当前的接口
     */
    var mApiV1: ApiV1Interface = ApiServiceHolder.apiV1
        get() = ApiServiceHolder.apiV1
}
