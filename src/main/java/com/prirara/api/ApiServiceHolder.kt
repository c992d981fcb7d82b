/*
 * Lazily builds one shared ApiV1Interface through ApiHelper, using the host address from
 * HttpManager and the timeout constants in ApiConstants. resetApiService clears the cached
 * instance, so the next read of apiV1 builds a new one with the current host address.
 */
package com.prirara.api

import com.prirara.bean.HttpManager
import com.fenredor.api.ApiHelper

class ApiServiceHolder private constructor() {
    companion object {
        const val TAG = "ApiServiceHolder"

        private var mApiV1: ApiV1Interface? = null

        val apiV1: ApiV1Interface
            get() {
                // The outer check skips the lock once the service exists; the inner check stops a
                // thread that waited on the lock from building a second instance.
                if (null == mApiV1) {
                    synchronized(ApiServiceHolder::class.java) {
                        if (null == mApiV1) {
                            val helper = ApiHelper(
                                HttpManager.getHostAddress(),
                                ApiConstants.TIMEOUT_CONNECTION,
                                ApiConstants.TIMEOUT_READ,
                                ApiConstants.TIMEOUT_WRITE
                            )
                            mApiV1 = helper.createService(ApiV1Interface::class.java)
                        }
                    }
                }
                return mApiV1 as ApiV1Interface            }

        fun resetApiService() {
            mApiV1 = null
        }
    }
}
