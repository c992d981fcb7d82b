/*
 * Declares the server endpoints as Retrofit calls, each returning an unexecuted Call whose body is
 * parsed into a RespBody wrapping the typed payload. The GET endpoints take no parameters. The
 * three POST endpoints send their map as form-urlencoded fields. Each path starts with "/", so
 * Retrofit resolves it against the root of the base URL's host.
 */
package com.prirara.api

import com.prirara.bean.BonusBean
import com.prirara.bean.NodeItem
import com.prirara.bean.PurchaseTokenBean
import com.prirara.bean.Shadowsocks
import com.prirara.bean.TrafficBean
import com.prirara.bean.UserBean
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiV1Interface {

    @GET("/api/autoReg")
    fun autoReg(): Call<RespBody<UserBean>>
    @GET("/api/node/v2")
    fun requestNodeList(): Call<RespBody<List<NodeItem>>>

    @GET("/api/traffic")
    fun requestTraffic(): Call<RespBody<TrafficBean>>



    @GET("/api/getSsinfo")
    fun getShadowsocks(): Call<RespBody<Shadowsocks>>

    @FormUrlEncoded
    @POST("/api/bonus")
    fun requestBonus(@FieldMap params: Map<String, String>): Call<RespBody<BonusBean>>

    @FormUrlEncoded
    @POST("/api/rating")
    fun requestRating(@FieldMap params: Map<String, String>): Call<RespBody<String>>

    @FormUrlEncoded
    @POST("/api/checkPurchaseToken")
    fun requestCheckPurchaseToken(@FieldMap params: Map<String, String>): Call<RespBody<PurchaseTokenBean>>


}
