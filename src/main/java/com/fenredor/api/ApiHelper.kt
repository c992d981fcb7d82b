/*
 * Builds one Retrofit instance from an OkHttp client with a header interceptor, a logging
 * interceptor, the given timeouts and a Gson converter, then hands out service proxies from it.
 * The init block fills mRetrofit, and every proxy from createService shares that client, converter
 * and main-thread callback executor.
 */
package com.fenredor.api

import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.prirara.api.HttpLoggingInterceptor
import com.prirara.api.RequestHeaderInterceptor

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 获取ApiHelper
 */
class ApiHelper(baseUrl: String, connTimeout: Int, readTimeout: Int, writeTimeout: Int) {
    private val mRetrofit: Retrofit
    /**
     * Each call returns a new proxy for the interface.
     */
    fun <T> createService(serviceClass: Class<T>): T {
        return mRetrofit.create(serviceClass)
    }

    init {
        val list: MutableList<Protocol> = ArrayList()
        // OkHttp refuses a protocol list without HTTP_1_1, so it must stay; HTTP/2 is used only
        // when the server agrees to it.
        list.add(Protocol.HTTP_1_1)
        list.add(Protocol.HTTP_2)
        // Interceptors run in the order added, so the logging interceptor sees the headers already
        // added; all timeouts are in seconds, so 15 means 15 s.
        val builder = OkHttpClient.Builder()
            .protocols(list)
            .addInterceptor(RequestHeaderInterceptor())
            .addInterceptor(loggingInterceptor)
            .connectTimeout(connTimeout.toLong(), TimeUnit.SECONDS)
            .readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
            .writeTimeout(writeTimeout.toLong(), TimeUnit.SECONDS)
        // Null fields are written out instead of dropped, and Date values use the given pattern
        // both ways.
        val gson = GsonBuilder()
            .serializeNulls()
            .setPrettyPrinting()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create()
        mRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            // Callbacks run on the main thread, as RespCallback's users expect; Retrofit only does
            // this by itself on Dalvik.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }

    /**
     * This is a getter with no backing field, so init can read it although it is declared later;
     * each read builds a new interceptor at level NONE.
     */
    private val loggingInterceptor: Interceptor
        private get() {
            val interceptor = HttpLoggingInterceptor()
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE)
            return interceptor
        }
}
