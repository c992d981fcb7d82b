/*
 * Drives the screen shown after a VPN session connects or disconnects. It shows a session summary,
 * a live session timer, the remaining free traffic, ads that grant bonus traffic, a premium
 * purchase flow and a rating prompt. onCreate runs initView (click handlers and the rating
 * dialog), then initStateListener, then initData. initData reads the intent, starts the timer or
 * logs session analytics, observes the view models and binds the Shadowsocks connection. The two
 * Handler subclasses keep a weak reference to the activity. One ticks the timer; the other shows
 * the rewarded ad or ends the ad wait after a timeout.
 */
package com.prirara.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.android.billingclient.api.ProductDetails
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.nordarex.zdemo.BillingHelper
import com.nordarex.zdemo.PayConstants
import com.nordarex.zdemo.ToastHelper
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.ProfilesFragment
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.databinding.ActivityConnectionStatusBinding
import com.github.shadowsocks.utils.CountryIcon
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.prirara.UserManager
import com.prirara.api.RespCallback
import com.prirara.bean.BonusBean
import com.prirara.bean.TrafficInfo
import com.prirara.bean.Vip
import com.prirara.facebook.FacebookDotHelper
import com.prirara.firebase.AdBonusConfig
import com.prirara.firebase.FirebaseConfigHelper
import com.prirara.firebase.FirebaseDotHelper
import com.prirara.firebase.PurchaseConfig
import com.prirara.firebase.ReviewCfgConfig
import com.prirara.freemanvpn.R
import com.prirara.repository.AppRepository
import com.prirara.util.GoogleAdsUtil
import com.prirara.util.Logger
import com.prirara.util.SPKey
import com.prirara.util.TimeUtils
import com.prirara.view.CustomProgressDialog

import java.lang.ref.WeakReference
import java.util.Locale

import org.greenrobot.eventbus.EventBus

class ConnectionStatusActivity : BaseActivity<ActivityConnectionStatusBinding>(),
    ShadowsocksConnection.Callback {
    /**
     * Created in initData. It is only asked for traffic when the user is not VIP. Its trafficData
     * observer fills tvRemainder, so each requestTraffic call (onResume, or after a bonus is
     * granted) refreshes that text.
     */
    private var viewModel: ChangeLocationViewModel? = null
    private var activity: Activity? = null
    /**
     * Holds the loaded ad until it is shown. It is cleared on dismiss, on show failure and on load
     * failure, so loadRewardedAd knows it must fetch a new one.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * True while a RewardedAd.load call is in flight. It stops a second load from starting at the
     * same time.
     */
    var isLoadingAds = false
    /**
     * Set when a show is asked for while a load is already running, so the pending load shows the
     * ad when it arrives. It is reset on both load success and load failure.
     */
    var forceShow: Boolean = false
    /**
     * Read from the intent in initData, with a default of true. false selects the post-disconnect
     * summary; true selects the live timer and gift view. It also gates how ads behave in
     * showRewardedVideo.
     */
    var connectState = false
    private val connection = ShadowsocksConnection(true)

    /**
     * Drives the per-second connected-time display. Message 100 starts it, and onDestroy stops it
     * by removing all of its messages.
     */
    private val timeHandler: TimeHandler = TimeHandler(this)
    var TAG = "ConnectionStatusActivity"

    /**
     * Message 1 shows the loaded ad. Message 2 is the 20-second timeout for a user-requested load.
     */
    private val rewardedHandler: RewardedHandler = RewardedHandler(this)

    override fun getLayoutResID(): Int = R.layout.activity_connection_status

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        initView()
        initStateListener()
        initData()
    }

    private fun initStateListener() {
        val listener = { state: BaseService.State ->
            disConnect(state)
        }
        // Applies the current service state at once, when MainActivity has one, and then registers
        // the listener for later changes. onDestroy clears it again.
        MainActivity.instance?.state?.let { listener(it) }
        MainActivity.stateListener = listener
    }

    /**
     * Clicks on free traffic show a progress dialog and ask for an ad, which is loaded first if
     * needed. Premium clicks go to onPremiumClick. initDialog must run here, because initData may
     * call dialog.show() right after.
     */
    private fun initView() {
        binding.ivClose.setOnClickListener {
            finish()
        }
        binding.clGetFreeTraffic.setOnClickListener {
            FirebaseDotHelper.getInstance().logEventGetFreeTraffic()
            CustomProgressDialog.show(this, getString(R.string.dc_loading_ad), false)
            showRewardedVideo(true)
        }
        binding.clGoPremium.setOnClickListener {
            FirebaseDotHelper.getInstance().logEventGoPremium()
            onPremiumClick(it.context)
        }
        binding.tvConnectedName.text = ProfilesFragment.instance?.currentProfile?.name
        // The country code is lowercased with the default locale before it is looked up in the
        // icon map.
        ProfilesFragment.instance?.currentProfile?.country?.let {
            binding.ivConnectedIcon.setImageResource(CountryIcon.countryIconMap[it.lowercase(Locale.getDefault())]!!)
        }
        // Copies the inline bar's rating into the dialog's bar, then shows the dialog. Setting the
        // rating in code also notifies the dialog bar's listener.
        binding.rbRating.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
            mRatingbar?.rating = rating
            dialog.show()
        }
        binding.tvReviewNow.setOnClickListener {
            splashViewModel.requestRating(
                binding.rbRating.rating.toString(),
                binding.etEvaluate.text.toString()
            )
        }
        initDialog()
    }

    /**
     * Assigned in initData. The click handlers set in initView only read it when invoked, which
     * happens after onCreate has finished.
     */
    private lateinit var splashViewModel: SplashViewModel

    /**
     * Session data comes from the intent extras connectState and connectedTime, and from
     * MainActivity's stats and peak rates. Remote config decides when review prompts appear.
     */
    private fun initData() {
        val reviewCfgConfig: ReviewCfgConfig? = FirebaseConfigHelper.reviewCfgConfig
        val mainDisconnectCount =
            SPUtils.getInstance().getInt(SPKey.MAIN_DISCONNECT_COUNT, 0)
        val hasDisplayedEvaluate =
            SPUtils.getInstance().getBoolean(SPKey.HAS_DISPLAYED_EVLUATE)
        // The review dialog pops at most once per install. It pops only when the stored disconnect
        // count equals the first entry of pop_show, and then a flag is saved so it never pops
        // again.
        if (!hasDisplayedEvaluate) {
            if (reviewCfgConfig?.pop_show?.get(0) == mainDisconnectCount) {
                dialog.show()
                SPUtils.getInstance().put(SPKey.HAS_DISPLAYED_EVLUATE, true)
            }
        }
        // The inline evaluate card appears if any entry of module_show equals the disconnect
        // count. For example, module_show [2, 5] and a count of 5 show it.
        reviewCfgConfig?.module_show?.forEach {
            if (it == mainDisconnectCount){
                binding.clEvaluate.visibility = View.VISIBLE
            }
        }
        splashViewModel = ViewModelProvider(this).get(
            SplashViewModel::class.java
        )
        // Each VIP result from the splash view model is posted on EventBus as a Vip event.
        splashViewModel.isVip.observe(this) { isVipResult: Boolean ->
            val vip = Vip()
            vip.isVip = isVipResult
            EventBus.getDefault().post(vip)
        }
        splashViewModel.getShadowsocks()

        splashViewModel.ratingData.observe(this) {
            if (!it) {
                CustomProgressDialog.stop()
                Toast.makeText(this, "Network exception, please try again later", Toast.LENGTH_SHORT).show()
            } else {
                CustomProgressDialog.stop()
            }
        }

        connectState = intent.getBooleanExtra("connectState", true)
        binding.tvTitle.setText(if (!connectState) R.string.dc_disconnected else R.string.dc_connected)
        // Disconnected branch: shows the session totals for sent and received traffic, the session
        // length, and logs milestone and peak-rate analytics.
        if (!connectState) {
            binding.tvRate.text = getString(
                R.string.traffic,
                MainActivity.instance?.stats?.let { Formatter.formatFileSize(this, it.txTotal) },
                MainActivity.instance?.stats?.let { Formatter.formatFileSize(this, it.rxTotal) }
            )
            val connectedTime = intent.getLongExtra("connectedTime", 0)
            binding.tvConnectedTime.text =
                TimeUtils.getInstance(this).timeConversion(connectedTime.toInt())
            // The milestones add up rather than exclude each other. A connectedTime of 400 logs
            // the 180 and 300 events, but not 900.
            if (connectedTime > 180) {
                FirebaseDotHelper.getInstance()
                    .logEventConnectThreeMinute(ProfilesFragment.instance?.currentProfile?.name!!)
                FacebookDotHelper.getInstance()
                    .logEventConnectThreeMinute(ProfilesFragment.instance?.currentProfile?.name!!)
            }
            if (connectedTime > 300) {
                FirebaseDotHelper.getInstance()
                    .logEventConnectFiveMinute(ProfilesFragment.instance?.currentProfile?.name!!)
                FacebookDotHelper.getInstance()
                    .logEventConnectFiveMinute(ProfilesFragment.instance?.currentProfile?.name!!)
            }
            if (connectedTime > 900) {
                FirebaseDotHelper.getInstance()
                    .logEventConnectFifteenMinute(ProfilesFragment.instance?.currentProfile?.name!!)
                FacebookDotHelper.getInstance()
                    .logEventConnectFifteenMinute(ProfilesFragment.instance?.currentProfile?.name!!)
            }
            FirebaseDotHelper.getInstance().logEventCostTime(connectedTime.toInt())
            // The peak rate is divided by 1024 and then rounded down to a multiple of 50. For
            // example, 130000 → 126 → 100 gives "name_100". A missing rate gives "name_0".
            FirebaseDotHelper.getInstance()
                .logEventMaxDownloadRate(
                    (ProfilesFragment.instance?.currentProfile?.name ?: "") + "_" + ((MainActivity.instance?.maxDownloadRate?.div(
                        1024
                    ) ?: 0).div(50) * 50)
                )
            FirebaseDotHelper.getInstance()
                .logEventMaxUploadRate(
                    ProfilesFragment.instance?.currentProfile?.name!! + "_" + ((MainActivity.instance?.maxUploadRate?.div(
                        1024
                    ) ?: 0).div(50) * 50)
                )
        } else {
            // Connected branch: hides the free-traffic label, shows the success bonus size as a
            // gift, and starts the timer from zero.
            binding.tvGetFreeTraffic.visibility = View.GONE
            binding.tvGift.text = " +" + FirebaseConfigHelper.adBonusConfig.success.toString() + "MB"
            binding.llGift.visibility = View.VISIBLE
            timeHandler.sendEmptyMessage(100)
        }
        viewModel = ViewModelProvider(this).get(ChangeLocationViewModel::class.java)
        // Only non-VIP users request traffic and see the remainder, free-traffic and premium
        // views. VIP users get none of these and no ads.
        if (!UserManager.getInstance().isVip) {
            viewModel?.requestTraffic()
            viewModel?.trafficData?.observe(this) { t: TrafficInfo? ->
                binding.tvRemainder.text = ""
                if (t != null) {
                    binding.tvRemainder.text = String.format(
                        getString(R.string.dc_traffic_av),
                        t.unused
                    )
                    if (!connectState) {
                        // rawUnusedTraffic is divided by 1024 twice. For example, 5242880 is
                        // logged as 5.
                        FirebaseDotHelper.getInstance().logEventLeftTraffic(t.rawUnusedTraffic / 1024 / 1024)
                        FirebaseDotHelper.getInstance().logEventCostTraffic(t.rawUnusedTraffic / 1024 / 1024)
                    }
                }
            }
            binding.tvRemainder.visibility = View.VISIBLE
            binding.clGetFreeTraffic.visibility = View.VISIBLE
            binding.clGoPremium.visibility = View.VISIBLE
            // Ads are preloaded unless proxyLoadAd is on and the session is disconnected. That
            // same case is handled in showRewardedVideo without any ad. preInit=true skips the
            // load timeout, because no progress dialog is waiting.
            if (!FirebaseConfigHelper.proxyLoadAd || connectState) {
                loadBannerAd()
                loadRewardedAd(false, true)
            }
        }
        splashViewModel.ratingData.observe(this) {
            if (!it) {
                dialog.cancel()
                Toast.makeText(this, "Network exception, please try again later", Toast.LENGTH_SHORT).show()
            }
            CustomProgressDialog.stop()
            dialog.cancel()
        }
        // Binds to the service so that trafficUpdated callbacks arrive. onDestroy unbinds.
        connection.connect(this, this)
    }

    /**
     * Builds a medium-rectangle banner in code, starts loading it, and adds it to fl_banner. The
     * listener only logs.
     */
    private fun loadBannerAd() {
        val adLayout = findViewById<FrameLayout>(R.id.fl_banner)
        val adView = AdView(this)
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
        adView.setAdUnitId(GoogleAdsUtil.banner_ad_key)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.i("BannerAd", "banner广告加载完成")
            }

            override fun onAdFailedToLoad(err: LoadAdError) {
                Log.i("BannerAd", "banner广告加载失败, err_code:" + err.code)
            }

            override fun onAdOpened() {
                Log.i("BannerAd", "banner广告被打开")
            }
        }
        adLayout.addView(adView)
    }

    /**
     * When remote config asks for the detail UI, it opens PayPayActivity and stops. Otherwise it
     * buys straight away: the first configured product id is used, or the monthly product when
     * there is no config or the list is empty.
     */
    private fun onPremiumClick(context: Context) {
        val purchaseConfig: PurchaseConfig? = FirebaseConfigHelper.purchaseConfig
        if (purchaseConfig != null) {
            val enableUi = purchaseConfig.showDetail
            if (enableUi) {
                val intent = Intent(context, PayPayActivity::class.java)
                context.startActivity(intent)
                return
            }
        }

        var productId = PayConstants.MONTHLY_PRODUCT
        if (purchaseConfig != null) {
            val ids = purchaseConfig.showProductIds
            if (ids != null && ids.isNotEmpty()) {
                productId = ids[0]
            }
        }

        showLoading()
        // Continues only when the query succeeds and returns more than one product. Otherwise the
        // loading indicator is hidden.
        BillingHelper.getInstance(context).query { result, list ->
            if (result && list != null && 1 < list.size) {
                var target = getProductDetails(productId, list)
                // Falls back to the monthly product when the configured id is not in the returned
                // list.
                if (target == null) {
                    target = getProductDetails(PayConstants.MONTHLY_PRODUCT, list)
                }
                if (target != null) {
                    BillingHelper.getInstance(context).pay(this, target) { _ ->
                        hideLoading()
                        if (UserManager.getInstance().isVip) {
                            val done = getString(R.string.dc_purchase_done)
                            ToastHelper.show(done)
                        }
                    }
                }
            } else {
                hideLoading()
            }
        }
    }

    /**
     * Linear search that returns the first product whose productId equals id, or null when none
     * matches or the list is empty.
     */
    private fun getProductDetails(id: String, list: List<ProductDetails>): ProductDetails? {
        list.forEach { p ->
            if (id == p.productId) {
                return p
            }
        }
        return null
    }

    /**
     * Shows the rewarded ad when one is loaded. If none is loaded, it starts a load, and
     * isNeedShowAd makes the ad show when it arrives. The bonus comes through reward().
     */
    fun showRewardedVideo(isNeedShowAd: Boolean) {

        // With proxyLoadAd on and the session disconnected, no ad is shown. The fail bonus is
        // granted directly, the progress dialog closes and a continue toast appears.
        if (!connectState && FirebaseConfigHelper.proxyLoadAd) {
            val bonusConfig: AdBonusConfig? = FirebaseConfigHelper.adBonusConfig
            if (bonusConfig != null) {
                reward(bonusConfig.fail)
            }
            CustomProgressDialog.stop()
            ToastUtils.showShort(R.string.dc_continue)
            return
        }
        if (rewardedAd == null) {
            Log.d(TAG, "广告未加载成功，重新加载广告")
            loadRewardedAd(isNeedShowAd)
            return
        }

        rewardedAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "onAdShowedFullScreenContent")
                CustomProgressDialog.stop()
            }

            // If the ad fails to show, the success bonus is still granted. The ad is cleared and a
            // fresh one is preloaded without showing it.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.message)
                CustomProgressDialog.stop()
                ToastUtils.showShort(getString(R.string.dc_loading_ad_fail))
                rewardedAd = null
                loadRewardedAd(false)
                if (FirebaseConfigHelper.adBonusConfig != null) {
                    reward(FirebaseConfigHelper.adBonusConfig.success)
                }
            }

            // After dismissal, the used ad is dropped and another is preloaded, so the next click
            // can show it at once.
            override fun onAdDismissedFullScreenContent() {
                rewardedAd = null
                Log.d(TAG, "onAdDismissedFullScreenContent")
                loadRewardedAd(false)
            }
        })
        // The success bonus is granted only through the earned-reward callback, not on dismiss.
        rewardedAd!!.show(this) { rewardItem ->
            Log.d(TAG, "The user earned the reward." + rewardItem.amount)
            val bonusConfig: AdBonusConfig? = FirebaseConfigHelper.adBonusConfig
            if (bonusConfig != null) {
                reward(bonusConfig.success)
            }
        }
    }


    /**
     * The Play Services check only logs its result; loading goes ahead either way. Calls made
     * while a load is in flight only update forceShow.
     */
    @SuppressLint("LogNotTimber")
    private fun loadRewardedAd(isNeedShowAd: Boolean, preInit: Boolean = false) {
        Log.d(TAG, "rewardedAd === $rewardedAd")
        if (activity?.let {
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(it)
            } == ConnectionResult.SUCCESS) {
            Log.d(TAG, "google Services are available")
        } else {
            Log.d(TAG, "google Services are not available")
        }
        if (isLoadingAds) {
            forceShow = isNeedShowAd
            Log.d(TAG, "已经在load广告 isNeedShowAd = $isNeedShowAd")
            return
        }
        // A new load starts only when no ad is held. With an ad already held, the call does
        // nothing.
        if (rewardedAd == null) {
            isLoadingAds = true
            val adRequest = AdRequest.Builder().build()
            // User-requested loads post message 2 after 20000 ms. If the ad has not arrived by
            // then, the progress dialog closes with a failure toast.
            if (!preInit) {
                rewardedHandler.sendEmptyMessageDelayed(2, 20000)
            }
            activity?.let {
                RewardedAd.load(it,
                    GoogleAdsUtil.inspire_ads_key,
                    adRequest,
                    object : RewardedAdLoadCallback() {
                        override fun onAdLoaded(ad: RewardedAd) {
                            Logger.e(TAG, "banner广告load成功")
                            rewardedAd = ad
                            isLoadingAds = false
                            // The ad is shown through the handler with message 1, which also
                            // removes the pending timeout message 2.
                            if (isNeedShowAd || forceShow) {
                                forceShow = false
                                rewardedHandler.sendEmptyMessage(1)
                            }
                        }

                        // On failure, every pending handler message is removed, the timeout
                        // included. The dialog is closed and all load state is reset, so the next
                        // click can retry.
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            Logger.e(
                                TAG, "banner广告load失败。。。 onAdFailedToLoad: " +
                                        loadAdError + " isShOW = " + isNeedShowAd
                            )
                            FirebaseDotHelper.getInstance().logEventRewardAdFailed()
                            forceShow = false
                            rewardedHandler.removeCallbacksAndMessages(null)
                            CustomProgressDialog.stop()
                            rewardedAd = null
                            isLoadingAds = false
                        }
                    })
            }
        }
    }
    /**
     * Sends the bonus amount as the "bonus" parameter. On success it asks for traffic again, so
     * tvRemainder shows the new amount. Failures are only logged.
     */
    fun reward(bonus: Int) {
        val map = HashMap<String, String>()
        map["bonus"] = "" + bonus
        AppRepository.getInstance().requestBonus(
            map,
            object : RespCallback<BonusBean>() {
                override fun onRespSuccess(resp: BonusBean?) {
                    Log.i(TAG, "Success " + resp.toString())
                    viewModel?.requestTraffic()
                }

                override fun onRespFail(failCode: Int, message: String?) {
                    super.onRespFail(failCode, message)
                    Log.i(TAG, "Fail")
                }
            })
    }

    @SuppressLint("SetTextI18n")
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {

    }

    override fun onServiceConnected(service: IShadowsocksService) {

    }

    /**
     * Refreshes the remainder each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        viewModel?.requestTraffic()
    }

    /**
     * Sets the connection's bandwidth timeout to 0 while the activity is stopped. onStart sets it
     * back to 500.
     */
    override fun onStop() {
        super.onStop()
        connection.bandwidthTimeout = 0
    }

    override fun onStart() {
        super.onStart()
        connection.bandwidthTimeout = 500
    }

    /**
     * Clears the static state listener and unbinds before destruction. It also stops the timer's
     * self-reposting loop, which would otherwise keep running.
     */
    override fun onDestroy() {
        MainActivity.stateListener = null
        connection.disconnect(this)
        timeHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun disConnect(state: BaseService.State) {
    }

    /**
     * Connected: shows the current send and receive rates with the speed format. Stopped: shows
     * the totals. Any other state: clears the text.
     */
    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        if (MainActivity.instance?.state == BaseService.State.Connected) {
            binding.tvRate.text = getString(
                R.string.traffic,
                getString(R.string.speed, Formatter.formatFileSize(this, stats.txRate)),
                getString(R.string.speed, Formatter.formatFileSize(this, stats.rxRate))
            )
        } else if (MainActivity.instance?.state == BaseService.State.Stopped) {
            binding.tvRate.text = getString(
                R.string.traffic,
                Formatter.formatFileSize(this, stats.txTotal),
                Formatter.formatFileSize(this, stats.rxTotal)
            )
        } else {
            binding.tvRate.text = ""
        }
    }

    /**
     * Points at the dialog's rating bar, so the inline bar and the submit button can read or set
     * its rating.
     */
    private var mRatingbar: RatingBar? = null
    private lateinit var dialog: AlertDialog

    private fun initDialog() {
        val builder = AlertDialog.Builder(this@ConnectionStatusActivity)
        val view = View.inflate(this@ConnectionStatusActivity, R.layout.dialog_evaluate, null)
        builder.setView(view)
        dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Sets a fixed 400×400 pixel window on a transparent background.
        dialog.window?.setLayout(400, 400)
        val etText = view.findViewById<EditText>(R.id.et_evaluate)
        val tvNow = view.findViewById<TextView>(R.id.tv_review_now)
        val tvThanks = view.findViewById<TextView>(R.id.tv_thanks)
        val gap1 = view.findViewById<View>(R.id.gap1)
        val ratingbar: RatingBar? = view.findViewById<RatingBar>(R.id.rb_rating)
        mRatingbar = ratingbar
        // Any rating change reveals the comment field and submit button. A rating at or above the
        // customRate config cancels the dialog and sends the user to Google Play.
        ratingbar?.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, _ ->
                Log.d("1111", " onRatingChanged = $rating")
                Log.d("1111", " ratingbar.rating = " + ratingBar.rating)
                etText.visibility = View.VISIBLE
                tvNow.visibility = View.VISIBLE
                gap1.visibility = View.VISIBLE
                if (ratingBar.rating >= FirebaseConfigHelper.customRate) dialog.cancel().also {
                    MainActivity.instance?.transferToGooglePlay(applicationContext)
                }
            }
        tvThanks.setOnClickListener { dialog.cancel() }
        // Submits the dialog's rating and comment behind a progress dialog. The ratingData
        // observers close it and show a toast on failure.
        tvNow.setOnClickListener {
            CustomProgressDialog.show(this@ConnectionStatusActivity)
            splashViewModel.requestRating(
                mRatingbar?.rating.toString(),
                etText.text.toString()
            )
        }
    }

    /**
     * Counts ticks from zero and shows them as elapsed time in green. Each message 100 increments
     * the count before it is displayed, so the first tick reads 1. Each tick posts the next one
     * 1000 ms later.
     */
    private class TimeHandler(activity: ConnectionStatusActivity) :
        Handler() {
        private var mConnectingTime: Long = 0
        private var mActivity: WeakReference<ConnectionStatusActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            if (activity == null) return
            if (msg.what == 100) {
                mConnectingTime++
                activity.binding.tvConnectedTime.setTextColor(ContextCompat.getColor(activity,R.color.c_66CC00))
                activity.binding.tvConnectedTime.text =
                    TimeUtils.getInstance(activity).timeConversion(mConnectingTime.toInt())
                sendEmptyMessageDelayed(100, 1000)
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Does nothing once the activity has been collected.
     */
    private class RewardedHandler(activity: ConnectionStatusActivity) :
        Handler() {
        private val mActivity: WeakReference<ConnectionStatusActivity> = WeakReference(activity)

        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            if (activity == null) return
            // A loaded ad arrived for a waiting user: close the dialog, show the ad and cancel the
            // timeout.
            if (1 == msg.what) {
                CustomProgressDialog.stop()
                activity.showRewardedVideo(true)
                removeMessages(2)
            } else if (2 == msg.what) {
                CustomProgressDialog.stop()
                ToastUtils.showShort(R.string.dc_loading_ad_fail)
            }
        }
    }
}
