/*
 * Passes every request down the chain unchanged and returns its response. The log line is written
 * only after the response arrives, so a call that throws from proceed logs nothing.
 */
package com.prirara.api

import com.prirara.util.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request and its answer's code, unless the level is NONE.
 */
class HttpLoggingInterceptor : Interceptor {
    enum class Level { NONE, BASIC }

    /**
     * NONE by default, so nothing is logged until setLevel is called.
     */
    private var level = Level.NONE

    fun setLevel(level: Level) {
        this.level = level
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (level != Level.NONE) {
            Logger.d("HttpLoggingInterceptor", "${request.method()} ${request.url()} -> ${response.code()}")
        }
        return response
    }
}
