/*
 * Coordinates splash startup: init runs a remote config fetch and an automatic registration side
 * by side, and onCommonCallback publishes the user through userInfo only after both have finished.
 * It also offers a server request that updates VIP state and a rating submission whose outcome
 * lands in ratingData.
 */
package com.prirara.activity

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.MobileAds
import com.prirara.UserManager
import com.prirara.api.RespCallback
import com.prirara.base.BaseViewModel
import com.prirara.bean.Shadowsocks
import com.prirara.bean.UserBean
import com.prirara.firebase.FirebaseConfigHelper
import com.prirara.firebase.FirebaseDotHelper
import com.prirara.repository.AppRepository
import java.util.HashMap

class SplashViewModel : BaseViewModel() {
    val userInfo = MutableLiveData<UserBean>()
    val isVip = MutableLiveData<Boolean>()
    /**
     * Completion flags for the two startup requests; whichever callback finishes second sees both
     * set and publishes the user.
     */
    private var isLoginFinished = false
    private var isConfigFinished = false
    /**
     * User to publish: the registration response, or on failure the user cached in UserManager,
     * which may be null.
     */
    private var mUserBean: UserBean? = null
    val ratingData = MutableLiveData<Boolean>()

    fun init() {
        getConfig()
        AppRepository.getInstance().autoReg(object : RespCallback<UserBean>() {
            override fun onRespSuccess(resp: UserBean?) {
                isLoginFinished = true
                mUserBean = resp
                onCommonCallback()
            }

            override fun onRespFail(code: Int, message: String?) {
                super.onRespFail(code, message)
                isLoginFinished = true
                FirebaseDotHelper.getInstance().logEventLoginFailed()
                mUserBean = UserManager.getInstance().userInfo
                onCommonCallback()
            }
        })
    }

    private fun getConfig() {
        FirebaseConfigHelper.getInstance().getFirebaseRemoteConfig {
            isConfigFinished = true

            val isProxy = FirebaseConfigHelper.proxyLoadAd
            // Ads are initialized only when the config fetch succeeded and proxyLoadAd is false.
            // If the activity is already destroyed, instance is null and initialization is
            // skipped.
            if (it && !isProxy) {
                SplashActivity.instance?.let { activity ->
                    MobileAds.initialize(activity) { initialization ->
                        val out = initialization.adapterStatusMap["com.google.android.gms.ads.MobileAds"]
                        Log.e("adStatus", "${out?.initializationState}")
                    }
                }
            }
            onCommonCallback()
        }
    }

    fun onCommonCallback() {
        if (isLoginFinished && isConfigFinished) {
            // Uses setValue, so both startup callbacks must run on the main thread.
            loading.value = false
            loadingFail.value = false
            userInfo.value = mUserBean
        }
    }


    fun getShadowsocks() {
        Log.d("----", "-------getShadowsocks ")
        AppRepository.getInstance().getShadowsocks(object : RespCallback<Shadowsocks>() {
            override fun onRespSuccess(resp: Shadowsocks?) {
                // A null response leaves isVip and UserManager unchanged; failures get only the
                // base RespCallback handling.
                if (resp != null) {
                    UserManager.getInstance().updateUserManager(resp)
                    isVip.value = resp.isvip
                }
            }

            override fun onRespFail(code: Int, message: String?) {
                super.onRespFail(code, message)
            }
        })
    }

    fun requestRating(star: String, desc: String) {
        val params = HashMap<String, String>()
        params["star"] = star
        params["desc"] = desc
        AppRepository.getInstance().requestRating(params, object : RespCallback<String>() {
            override fun onRespSuccess(resp: String?) {

                // ratingData is true after any successful response, whatever its body, and false
                // on failure.
                ratingData.value = true
            }

            override fun onRespFail(code: Int, message: String?) {
                super.onRespFail(code, message)
                ratingData.value = false
            }
        })
    }

}
