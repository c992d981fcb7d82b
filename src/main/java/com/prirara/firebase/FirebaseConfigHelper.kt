/*
 * Loads remote config values into shared companion fields and tells the caller, through a
 * callback, when they are ready. getFirebaseRemoteConfig sets a 5-second fetch timeout and XML
 * defaults, starts a countdown, then starts fetchAndActivate. The fetch listener and the countdown
 * both run handleRequestConfig and pass true to the callback. The listener stops the countdown,
 * and a countdown that has fired makes the listener return early. The countdown state and all
 * parsed values are companion fields, so they are shared across the single instance that
 * getInstance hands out. Other code reads those fields once the callback reports ready.
 */
package com.prirara.firebase

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.prirara.freemanvpn.R
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class FirebaseConfigHelper private constructor() {

    private val firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    fun getFirebaseRemoteConfig(result: (Boolean) -> Unit) {
        // A fetch that takes longer than 5 seconds fails, and the fallback countdown also lasts
        // about 5 seconds.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setFetchTimeoutInSeconds(5)
            .build()

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // Started before the fetch so the fallback still reports ready if the fetch never
        // completes.
        startTimer(result)

        // Runs even when the fetch failed, then reading defaults or earlier activated values;
        // once the countdown has fired, it has already reported ready.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (mTime < 0) return@addOnCompleteListener
            // Stops the countdown so it cannot run handleRequestConfig and the callback a second
            // time.
            cancelTimer()
            var updated = false
            if (task.isSuccessful) {
                updated = task.result
                firebaseRemoteConfig.activate()
                Log.d("remoteConfig", "Config params updated: $updated")
            } else {
                Log.d("remoteConfig", "isSuccessful false")
            }
            handleRequestConfig()
            result.invoke(true)
        }
    }

    // Fallback: once the countdown runs out, apply the current config values and report ready
    fun startTimer(result: (Boolean) -> Unit){
        // Clears any earlier countdown so that repeated calls leave only one timer ticking.
        cancelTimer()
        mTime = 5
        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // Ticks start at once and repeat every second: mTime reads 5, 4, 3, 2, 1 on the
                // first five ticks and 0 on the sixth, about 5 seconds in. It then becomes -1,
                // which the fetch listener takes to mean ready was already reported.
                if (mTime-- == 0) {
                    // Moves the config reading and the callback from the timer thread to the main
                    // thread.
                    CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
                        handleRequestConfig()
                        result.invoke(true)
                        cancelTimer()
                    }
                }
            }
        }
        timerTask = task
        timer?.schedule(task, 0, 1000)
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
    }

    /**
     * Copies each key into the companion fields. The getters return activated values and otherwise
     * the XML defaults, so this works whether or not the fetch succeeded.
     */
    private fun handleRequestConfig() {
        closeAlpha = firebaseRemoteConfig.getDouble(CLOSE_ALPHA)
        customRate = firebaseRemoteConfig.getDouble(CUSTOM_RATE)
        googlePurchase = firebaseRemoteConfig.getString(GOOGLE_PURCHASE)
        googleSplash = firebaseRemoteConfig.getString(GOOGLE_SPLASH)
        val gson = Gson()
        // Gson returns null for an empty string, so purchaseConfig or splashConfig can end up
        // null.
        purchaseConfig = gson.fromJson(googlePurchase, PurchaseConfig::class.java)
        splashConfig = gson.fromJson(googleSplash, SplashConfig::class.java)
        purchaseAction = firebaseRemoteConfig.getString(PURCHASE_ACTION)
        splashView = firebaseRemoteConfig.getString(SPLASH_VIEW)
        trafficAlert = firebaseRemoteConfig.getLong(TRAFFIC_ALERT)
        reviewCfg = firebaseRemoteConfig.getString(REVIEW_CFG)

        reviewCfgConfig = gson.fromJson(reviewCfg, ReviewCfgConfig::class.java)

        ban = firebaseRemoteConfig.getString(BAN)
        ban?.let {
            try {
                // An empty string or unparsable JSON keeps the earlier banList. The target is a
                // raw ArrayList, so element types come from the JSON itself.
                if (it.isNotEmpty()) {
                    banList = Gson().fromJson(ban, mutableListOf<String>().javaClass)
                }
            } catch (e: Exception){
            }

        }

        adBonus = firebaseRemoteConfig.getString(AD_BONUS)
        try {
            // If parsing throws, the earlier value, initially 500 and 50, stays.
            adBonusConfig = gson.fromJson(adBonus, AdBonusConfig::class.java)
        } catch (e: Exception) {

        }

        proxyLoadAd = firebaseRemoteConfig.getBoolean(PROXY_LOAD_AD)



        whiteListStr = firebaseRemoteConfig.getString(WHITE_LIST)
        whiteListStr?.let {
            try {
                if (it.isNotEmpty()) {
                    // Same handling as banList: an empty string or bad JSON keeps the earlier
                    // whitelist.
                    whiteList = Gson().fromJson(whiteListStr, mutableListOf<String>().javaClass)
                }
            } catch (e: Exception) {
            }
        }

        Log.d("remoteConfig", " closeAlpha = $closeAlpha customRate = $customRate googlePurchase = $googlePurchase googleSplash = $googleSplash purchaseAction = $purchaseAction splashView = $splashView trafficAlert = $trafficAlert ban = $ban")
    }

    companion object {

        /**
         * Creates the instance lazily under a class lock. The inner null check stops two threads
         * that both passed the outer check from each creating an instance.
         */
        fun getInstance(): FirebaseConfigHelper {
            if (sInstance == null) {
                synchronized(FirebaseConfigHelper::class.java) {
                    if (sInstance == null) {
                        sInstance = FirebaseConfigHelper()
                    }
                }
            }
            return sInstance!!
        }

        private const val CLOSE_ALPHA: String = "closeAlpha"
        private const val CUSTOM_RATE: String = "customRate"
        private const val GOOGLE_PURCHASE: String = "google_purchase"
        private const val GOOGLE_SPLASH: String = "google_splash"
        private const val PURCHASE_ACTION: String = "purchaseAction"
        private const val SPLASH_VIEW: String = "splashView"
        private const val TRAFFIC_ALERT: String = "traffic_alert"
        private const val BAN: String = "ban"
        private const val REVIEW_CFG: String = "review_cfg"
        private const val AD_BONUS: String = "ad_bonus"
        private const val WHITE_LIST: String = "whitelist"
        private const val PROXY_LOAD_AD: String = "proxy_load_ad"

        private var sInstance: FirebaseConfigHelper? = null

        /**
         * Defaults used until handleRequestConfig first runs.
         */
        var closeAlpha: Double = .5
        var customRate: Double = 1.0
        /**
         * These lateinit fields throw if read before handleRequestConfig has assigned them.
         */
        lateinit var googlePurchase : String
        lateinit var googleSplash : String
        var purchaseConfig: PurchaseConfig? = null
        var splashConfig: SplashConfig? = null
        lateinit var purchaseAction: String
        lateinit var splashView: String
        var trafficAlert: Long = 0
        /**
         * Shared by the timer thread and the fetch listener. A value of -1 or lower means the
         * countdown already reported.
         */
        @Volatile
        private var mTime = 5

        /**
         * Kept so that cancelTimer can stop the countdown from either completion path.
         */
        private var timer: Timer? = null
        private var timerTask: TimerTask? = null

        var ban: String? = null
        lateinit var reviewCfg: String
        var banList: MutableList<String> = arrayListOf()
        var reviewCfgConfig: ReviewCfgConfig? = null
        var adBonus: String? = null
        var adBonusConfig: AdBonusConfig = AdBonusConfig()

        var whiteListStr : String? = null
        var whiteList: MutableList<String> = arrayListOf()
        var proxyLoadAd : Boolean = false
    }
}
