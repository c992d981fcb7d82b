/*
 * Drives the VPN from the main screen. It binds to the background service through
 * ShadowsocksConnection, and every state the service reports, on bind or on change, goes through
 * changeState. changeState relabels the connect button, opens the status screen and notifies
 * stateListener. Taps on the button call toggle, which stops, starts or asks for a node. Traffic
 * callbacks keep the last stats and the peak rates, which are public with private setters.
 * EventBus delivers VIP changes to the label; the activity registers in onCreate and unregisters,
 * with the unbind, in onDestroy.
 */
package com.github.shadowsocks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import com.blankj.utilcode.util.SPUtils
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.databinding.ActivityMainBinding
import com.prirara.UserManager
import com.prirara.activity.AboutUsActivity
import com.prirara.activity.BaseActivity
import com.prirara.activity.ChangeLocationActivity
import com.prirara.activity.ConnectionStatusActivity
import com.prirara.activity.GuidePageActivity
import com.prirara.activity.GuidePageActivity2
import com.prirara.bean.Vip
import com.prirara.firebase.FirebaseConfigHelper
import com.prirara.freemanvpn.R
import com.prirara.util.SPKey
import com.prirara.util.SystemUtils
import com.prirara.view.AppThemeSettingDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: connects to the VPN engine, connects and disconnects, and opens the other
 * screens.
 */
class MainActivity : BaseActivity<ActivityMainBinding>(), ShadowsocksConnection.Callback {
    /**
     * Stays Idle until the service reports a state. toggle reads canStop from it to choose between
     * stopping and starting.
     */
    var state = BaseService.State.Idle
        private set
    var stats: TrafficStats? = null
        private set
    var maxDownloadRate = 0L
        private set
    var maxUploadRate = 0L
        private set
    private val connection = ShadowsocksConnection(true)
    /**
     * Elapsed-realtime ms at the last Connected state; the disconnect summary computes the session
     * length from it.
     */
    private var connectedAt = 0L
    /**
     * Only a stop from toggle sets this. A Stopped state from any other cause therefore opens no
     * summary and is not counted.
     */
    private var stoppedByUser = false

    override fun getLayoutResID() = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets other classes reach this activity. onDestroy clears it only while it still points
        // here.
        instance = this
        EventBus.getDefault().register(this)
        binding.tvConnect.setOnClickListener { toggle() }
        binding.tvPremium.setOnClickListener { ProfilesFragment.instance?.onPremiumClick(this) }
        binding.tvAbout.setOnClickListener { startActivity(Intent(this, AboutUsActivity::class.java)) }
        binding.tvTheme.setOnClickListener { AppThemeSettingDialog(this).show() }
        showVip(UserManager.getInstance().isVip)
        // Set before connect(), which starts the binding; results arrive through
        // onServiceConnected and stateChanged.
        connection.bandwidthTimeout = 500
        connection.connect(this, this)
        // A free user gets a launch page on every creation. The remote value "2" picks
        // GuidePageActivity2, and any other value picks GuidePageActivity.
        if (!UserManager.getInstance().isVip) {
            val page = if (FirebaseConfigHelper.splashView == "2") GuidePageActivity2::class.java else GuidePageActivity::class.java
            startActivity(Intent(this, page))
        }
    }

    /**
     * With no node chosen yet, the node list opens instead of connecting.
     */
    private fun toggle() {
        // While the service can be stopped, a tap stops it and marks the stop as the user's, so
        // changeState later opens the disconnect summary.
        if (state.canStop) {
            stoppedByUser = true
            Core.stopService()
        } else if (ProfilesFragment.instance?.currentProfile == null) {
            startActivity(Intent(this, ChangeLocationActivity::class.java))
        } else {
            // This only requests the start; the new state comes back through stateChanged.
            Core.startService()
        }
    }

    /**
     * The state found on bind goes through the same path. If the service is already Connected,
     * this also opens the status screen.
     */
    override fun onServiceConnected(service: IShadowsocksService) = changeState(service.state)

    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) = changeState(state)

    private fun changeState(state: BaseService.State) {
        this.state = state
        binding.tvConnect.setText(if (state.canStop) R.string.disconnect else R.string.connect)
        if (state == BaseService.State.Connected) {
            // Recorded on each Connected state. For example, Connected at 10 000 ms and Stopped at
            // 210 000 ms gives connectedTime (210000 - 10000) / 1000 = 200 s.
            connectedAt = SystemClock.elapsedRealtime()
            startActivity(Intent(this, ConnectionStatusActivity::class.java).putExtra("connectState", true))
        } else if (state == BaseService.State.Stopped && stoppedByUser) {
            // Cleared first, so only one Stopped state per user stop is summarised.
            stoppedByUser = false
            // Counts user disconnects across launches in shared preferences, starting from 0.
            val count = SPUtils.getInstance().getInt(SPKey.MAIN_DISCONNECT_COUNT, 0)
            SPUtils.getInstance().put(SPKey.MAIN_DISCONNECT_COUNT, count + 1)
            startActivity(
                Intent(this, ConnectionStatusActivity::class.java)
                    .putExtra("connectState", false)
                    .putExtra("connectedTime", (SystemClock.elapsedRealtime() - connectedAt) / 1000)
            )
        }
        // Runs for every state, not only the two handled above.
        stateListener?.invoke(state)
    }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        this.stats = stats
        // Peaks are never lowered. For example, rx rates 900 then 100 leave maxDownloadRate at
        // 900.
        maxDownloadRate = maxOf(maxDownloadRate, stats.rxRate)
        maxUploadRate = maxOf(maxUploadRate, stats.txRate)
    }

    /**
     * MAIN thread mode because showVip touches a view; posts from other threads are delivered on
     * the main looper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVip(vip: Vip) = showVip(vip.isVip)

    private fun showVip(isVip: Boolean) = binding.tvVip.setText(if (isVip) R.string.vip else R.string.free_user)

    /**
     * Opens the app's page in the store.
     */
    fun transferToGooglePlay(context: Context) =
        SystemUtils.openUrl(context, "https://play.google.com/store/apps/details?id=" + context.packageName)

    /**
     * Unbinds and unregisters before super, so no service callback or event reaches a destroyed
     * activity.
     */
    override fun onDestroy() {
        connection.disconnect(this)
        EventBus.getDefault().unregister(this)
        // A newer MainActivity may already have replaced instance, so only this activity's own
        // reference is cleared.
        if (instance == this) instance = null
        super.onDestroy()
    }

    companion object {
        /**
         * Null before the first onCreate and after this activity's onDestroy.
         */
        var instance: MainActivity? = null
            private set

        /**
         * Hears every state change; a screen sets it while it shows.
         */
        var stateListener: ((BaseService.State) -> Unit)? = null
    }
}
