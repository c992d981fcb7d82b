/*
 * Holds Google ad unit id strings by name for inspire, open-screen, insert and banner ads,
 * alongside TEST_-prefixed const values that are usable wherever a compile-time constant is
 * required.
 */
package com.prirara.util

object GoogleAdsUtil {

    val inspire_ads_key: String = "YOUR_INSPIRE_AD_UNIT_ID"

    const val TEST_AD_INSPIRE_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"


    val open_screen_ads_key: String = "YOUR_OPEN_SCREEN_AD_UNIT_ID"

    const val TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"


    val insert_ads_key: String = "YOUR_INSERT_AD_UNIT_ID"

    val banner_ad_key: String = "YOUR_BANNER_AD_UNIT_ID"

    const val TEST_AD_BANNER_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"


    //开屏广告ID
    val OPEN_SCREEN_ADS_ID: String = "ca-app-pub-3940256099942544/3419835294"

}
