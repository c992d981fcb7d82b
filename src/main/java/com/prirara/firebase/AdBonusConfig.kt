package com.prirara.firebase

/**
 * Success and fail amounts parsed from remote JSON; defaults 500 and 50.
 */
data class AdBonusConfig(
    var success: Int = 500,
    var fail: Int = 50
)
