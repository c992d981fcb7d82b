/*
 * Holds one mutable flag, isVip, which starts false until something sets it.
 */
package com.prirara.bean

class Vip {
    var isVip: Boolean = false
}
