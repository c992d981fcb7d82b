/*
 * Holds two nullable integer lists, pop_show and module_show, as plain data.
 */
package com.prirara.firebase

data class ReviewCfgConfig(
    val pop_show: MutableList<Int>?,
    val module_show: MutableList<Int>?
)
