/*
 * OkHttp interceptor that adds identifying and signing headers to every outgoing request: the
 * unique device id, the SDK version name, a Unix timestamp in seconds, and an MD5 signature
 * derived from that timestamp. A user token is added only when UserManager holds user info.
 */
package com.prirara.api

import com.blankj.utilcode.util.DeviceUtils
import com.prirara.UserManager
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import okhttp3.Interceptor
import okhttp3.Response

class RequestHeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The same seconds value goes into F-TS and, doubled, into F-SIGN; e.g. 1000 gives F-TS
        // "1000" and F-SIGN equal to the MD5 of "2000".
        val timestamp = System.currentTimeMillis() / 1000
        var newRequestBuilder = chain.request()
                .newBuilder()
                .addHeader("F-UDID", DeviceUtils.getUniqueDeviceId())
                .addHeader("F-SYSINFO", DeviceUtils.getSDKVersionName())
                .addHeader("F-TS", timestamp.toString())
                .addHeader("F-SIGN", md5encode((timestamp * 2).toString()))
        val userInfo = UserManager.getInstance().userInfo
        if (null != userInfo) {
            newRequestBuilder = newRequestBuilder.addHeader("F-TOKEN", userInfo.token)
        }
        return chain.proceed(newRequestBuilder.build())
    }

    /**
     * Returns the lowercase hex MD5 of the string's UTF-8 bytes, 32 characters long, or an empty
     * string if MD5 is unavailable.
     */
    private fun md5encode(value: String): String {
        try {
            val instance = MessageDigest.getInstance("MD5")  //Md5加密
            val digest = instance.digest(value.toByteArray()) //16位编码
            val sb = StringBuffer()
            for (b in digest) {
                //b & 0xff 得到低八位（一个字节）的十六进制表现形式
                //Integer.toHexString(i) 将b & 0xff得到的int类型十进制数转换成16进制字符串
                var tmpStr = Integer.toHexString(b.toInt() and 0xff)
                // Pads single hex digits so that each byte adds exactly two characters, e.g. byte
                // 0x0a gives "a", which becomes "0a".
                if (tmpStr.length < 2) {
                    tmpStr = "0$tmpStr"
                }
                sb.append(tmpStr)
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }
}
