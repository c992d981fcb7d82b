/*
 * Wraps a billing response code and sorts it into categories through predicates. Each predicate
 * tests membership in a fixed group of codes. A code that is in no group returns false from all of
 * them.
 */
package com.nordarex.zdemo

import com.android.billingclient.api.BillingClient

/**
 * 结果
 */
class BillingRes(@BillingClient.BillingResponseCode val code: Int) {
    fun isOk():Boolean{
        return code == BillingClient.BillingResponseCode.OK
    }

    fun getCanFailGracefully():Boolean{
        return code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
    }

    /**
     * A new set is built on every call, and membership compares the plain Int code.
     */
    fun isRecoverableError():Boolean{
        return code in setOf(BillingClient.BillingResponseCode.ERROR,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
    }

    fun isNonrecoverableError():Boolean{
        return code in setOf(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR)
    }

    /**
     * USER_CANCELED is grouped here, so a cancelled purchase flow counts as a terrible failure,
     * not a recoverable one.
     */
    fun isTerribleFailure():Boolean{
        return code in setOf(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED,
            BillingClient.BillingResponseCode.USER_CANCELED)
    }
}
