/*
 * Lists servers to connect to and switches the active profile to the chosen one. On open it
 * listens to MainActivity's connection state and reports the current state at once: a running
 * connection is logged and stopped, and the node list is requested only when the state is Stopped.
 * Each delivered list is shown, then every node is pinged on a thread pool, and the adapter is
 * refreshed as the times arrive. A tap on a free node, or any node for a VIP, switches the profile
 * through ProfilesFragment and closes the screen. Free users who tap a VIP node get the premium
 * flow instead. The static listener is cleared on tap, finish and destroy.
 */
package com.prirara.activity

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.github.shadowsocks.Core
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.ProfilesFragment
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.databinding.ActivityChangeLocationBinding
import com.github.shadowsocks.preference.DataStore
import com.prirara.UserManager
import com.prirara.adapter.ChangeLocationAdapter
import com.prirara.bean.NodeItem
import com.prirara.facebook.FacebookDotHelper
import com.prirara.firebase.FirebaseDotHelper
import com.prirara.freemanvpn.R
import com.prirara.thread.ThreadPoolManager
import com.prirara.util.LoadingUtils
import com.prirara.util.Logger
import com.prirara.util.PingUtil

class ChangeLocationActivity : BaseActivity<ActivityChangeLocationBinding>(), ChangeLocationAdapter.IItemClick {
    private lateinit var viewModel: ChangeLocationViewModel
    /**
     * Created at construction, so it exists when initViewModel's observer runs inside the base
     * onCreate.
     */
    private var changeLocationAdapter = ChangeLocationAdapter()
    private var profile: Profile? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initStateListener()
        initData()
    }

    private fun initStateListener() {
        // Called once right away with the current state and then stored as MainActivity's static
        // listener.
        val stateListener: (BaseService.State) -> Unit = { state -> disConnect(state) }
        val state = MainActivity.instance?.state
        if (state != null) {
            stateListener(state)
        }
        MainActivity.stateListener = stateListener
    }

    override fun initViewModel() {
        viewModel = getViewModel(this, ChangeLocationViewModel::class.java)
        // Every new list is shown first and then pinged, so response times fill in after the rows
        // appear.
        viewModel.nodeList.observe(this) { nodeItems ->
            changeLocationAdapter.setItems(nodeItems)
            if (nodeItems != null) {
                ping(nodeItems)
            }
        }
        viewModel.loading.observe(this) { loading: Boolean? ->
            if (loading!!) {
                LoadingUtils.getInstance().showLoading(this)
            } else {
                LoadingUtils.getInstance().dismiss()
            }
        }
    }

    private fun ping(nodeItems: List<NodeItem>) {
        // The port comes from the stored user record and is used for every node. This throws if no
        // user is stored.
        val vipPort = UserManager.getInstance().userInfo!!.shadowsocks.server_port
        for (item in nodeItems) {
            // One pool task per node. Each task writes only its own item's responseTime and then
            // re-posts the whole list on the UI thread.
            ThreadPoolManager.getInstance().fixedThreadPool.execute {
                // Ping twice and keep the faster response
                val responseTime1 = PingUtil.pingWithLogEvent(this, item.server, vipPort, item.id, item.name)
                val responseTime2 = PingUtil.pingWithLogEvent(this, item.server, vipPort, item.id, item.name)
                // Keeps the smaller of the two times; for example, 120 and 95 give 95.
                if (responseTime1 < responseTime2) {
                    item.responseTime = responseTime1
                } else {
                    item.responseTime = responseTime2
                }
                Logger.d("PingUtil", " cost time = " + item.responseTime)
                runOnUiThread { changeLocationAdapter.setItems(nodeItems) }
            }
        }
    }

    private fun initView() {
        changeLocationAdapter.setItemClickHelper(this)
        binding.rvList.adapter = changeLocationAdapter
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.driver_item_color)
        if (drawable != null) {
            divider.setDrawable(drawable)
        }
        binding.rvList.addItemDecoration(divider)
        binding.ivClose.setOnClickListener { view: View? -> finish() }
    }

    private fun initData() {
        val profile = ProfileManager.getProfile(DataStore.profileId)
        // Kept so the disconnect events can log the current profile's name.
        this.profile = profile
        if (profile != null) {
            // Marks the current profile as the selected row.
            changeLocationAdapter.selectedInfo = profile
        }
    }

    private fun disConnect(state: BaseService.State) {
        // Only the Stopped state loads nodes. Any state that can be stopped is logged and stopped
        // instead.
        if (state.canStop) {
            FirebaseDotHelper.getInstance().logEventDisconnect(profile?.name)
            FacebookDotHelper.getInstance().logEventDisconnect(profile?.name)
            Core.stopService()
        } else if (state == BaseService.State.Stopped) {
            viewModel.requestNodeList()
        }
    }

    override fun onItemClick(position: Int) {
        // Cleared first so that switching profiles no longer reaches this screen's disconnect and
        // reload logic.
        MainActivity.stateListener = null
        val nodeItem = changeLocationAdapter.getItem(position)
        // A free user tapping a VIP node is sent to the premium flow and the screen stays open.
        if (!UserManager.getInstance().isVip && nodeItem.is_vip == 1) {
            if (ProfilesFragment.instance != null) {
                ProfilesFragment.instance!!.onPremiumClick(this)
            }
            return
        }
        FirebaseDotHelper.getInstance().logEventNodeSelect(nodeItem.id, nodeItem.name)
        if (ProfilesFragment.instance != null) {
            ProfilesFragment.instance!!.switchProfile(nodeItem)
        }
        finish()
    }

    override fun onUpdateResponseTime(pos: Int, nodeItem: NodeItem) {
        // runOnUiThread lets this be called from any thread while still touching the adapter on
        // the main thread.
        runOnUiThread { changeLocationAdapter.updateItem(nodeItem, pos) }
    }

    override fun finish() {
        MainActivity.stateListener = null
        super.finish()
    }

    override fun onDestroy() {
        // Also cleared here for exits that do not go through finish.
        MainActivity.stateListener = null
        super.onDestroy()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_change_location
    }
}
