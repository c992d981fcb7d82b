package com.prirara.bean

/**
 * The MB granted.
 */
data class BonusBean(
    val bonus: Int
)
