/*
 * Serializes a map or a list to JSON with one shared Gson and wraps the result in an OkHttp
 * RequestBody marked as UTF-8 JSON; a null argument serializes to "null".
 */
package com.prirara.api

import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.RequestBody

object RequestBodyFactory {
    private val gson = Gson()

    fun create(paramsMap: Map<*, *>?): RequestBody {
        return FormBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            gson.toJson(paramsMap)
        )
    }

    fun create(list: List<*>?): RequestBody {
        return FormBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            gson.toJson(list)
        )
    }
}
