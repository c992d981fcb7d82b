/*
 * Tests the node list reached from the main screen's node panel. It covers loading against the API
 * server, per-node pings logged as analytics lines, row rendering, adapter insert notifications,
 * selection rules for free and VIP nodes, and the two failure paths. openList registers a user,
 * saves a US node, optionally connects, taps the panel, then builds the list from the intent the
 * panel queued.
 */
package com.prirara.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.shadowsocks.MainActivity
import com.github.shadowsocks.ProfilesFragment
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.utils.CountryIcon
import com.prirara.AppTest
import com.prirara.UserManager
import com.prirara.adapter.ChangeLocationAdapter
import com.prirara.freemanvpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class ChangeLocationActivityTest : AppTest() {
    /**
     * Set by openList so tests can read the main screen's state and labels.
     */
    private lateinit var main: MainActivity

    /** The node list as the main screen opens it, from the current node. */
    private fun openList(connected: Boolean = false, beforeOpen: () -> Unit = {}): ChangeLocationActivity {
        // The list request needs a registered user. Tests that change the account do so in
        // beforeOpen, after registration and launch.
        register()
        selectNode("United States", "US", 1)
        main = launchMain()
        if (connected) {
            main.findViewById<TextView>(R.id.tv_connect).performClick()
            idle()
            // Drops the status-screen intent from the connect, so the next intent read is the node
            // list's.
            shadowOf(main).nextStartedActivity
            assertEquals(BaseService.State.Connected, main.state)
        }
        ProfilesFragment.instance!!.requireView().performClick()
        // Runs after the tap but before the list activity is built, so changes here apply to its
        // first requests.
        beforeOpen()
        return Robolectric.buildActivity(ChangeLocationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun ChangeLocationActivity.rows(): List<View> {
        val list = findViewById<RecyclerView>(R.id.rv_list)
        // RecyclerView creates no child rows until it is measured and laid out, so an exact 1080
        // by 1920 px size is forced.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Only laid-out rows are children, so indices match adapter positions as long as every row
        // fits.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ChangeLocationActivity.adapter() = findViewById<RecyclerView>(R.id.rv_list).adapter as ChangeLocationAdapter

    @Test
    fun listIsShownOnceTheRunningConnectionIsStopped() {
        val list = openList(connected = true)
        // Expects three nodes, and expects that opening the list while connected ends with the
        // service Stopped.
        waitFor { list.adapter().itemCount == 3 }
        assertEquals(BaseService.State.Stopped, main.state)
        val rows = list.rows()
        assertEquals(listOf("United States", "Japan", "Germany"), rows.map { it.text(R.id.tv_name) })
        assertEquals(CountryIcon.countryIconMap["jp"], shadowOf(rows[1].findViewById<ImageView>(R.id.iv_icon).drawable).createdFromResId)
        // Only the second node, Japan, carries the VIP badge.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.iv_vip).visibility })
        val marks = rows.map { shadowOf(it.findViewById<ImageView>(R.id.rb_select).drawable).createdFromResId }
        // The first row, the current node, has the selected radio image.
        assertEquals(listOf(R.mipmap.radio_selected, R.mipmap.radio_unselect, R.mipmap.radio_unselect), marks)
    }

    /** The ping events logged for a node, two pings each. */
    private fun pingEvents(node: Int) = ShadowLog.getLogsForTag("FirebaseAnalytics")
        .filter { Regex("node_id=$node\\b").containsMatchIn(it.msg) }.map { it.msg.substringBefore(' ') }

    @Test
    fun eachNodeIsPingedOnThisMachine() {
        val list = openList()
        // Waits for both pings of nodes 1 and 3. The word boundary in the pattern keeps node_id=1
        // from matching node_id=12, and substringBefore(' ') keeps the event name.
        waitFor { pingEvents(1).size == 2 && pingEvents(3).size == 2 }
        // Drains any looper work queued after the last ping event before rows are read.
        idle()
        assertEquals(listOf("timeout", "timeout"), pingEvents(3))
        // Destructures the three adapter items; the middle node is not checked.
        val (answering, _, down) = list.adapter().items
        assertTrue(answering.responseTime < 300)
        // A node that never answers is held at 2000 ms or more and shown as time_out.
        assertTrue(down.responseTime >= 2000)
        val rows = list.rows()
        assertEquals(" (time_out) ", rows[2].text(R.id.tv_response_time))
        val shown = rows[0].text(R.id.tv_response_time)
        // A time under 1 ms shows an empty string; otherwise, for example, 42 shows " (42 ms) ".
        // The message argument reports the actual text on failure.
        assertTrue(shown, shown == (if (answering.responseTime < 1) "" else " (${answering.responseTime} ms) "))
    }

    @Test
    fun eachRegionCodeHasItsOwnFlag() {
        // Each region code maps to its own flag resource of the same name.
        val flags = listOf("ao", "aq", "mo").map { CountryIcon.countryIconMap[it] }
        assertEquals(listOf(R.mipmap.ao, R.mipmap.aq, R.mipmap.mo), flags)
    }

    @Test
    fun rowsAddedToTheListAreReportedAsInserted() {
        val list = openList()
        waitFor { list.adapter().itemCount == 3 }
        val inserted = mutableListOf<Pair<Int, Int>>()
        list.adapter().registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                inserted += positionStart to itemCount
            }
        })
        // Reuses the first two loaded items; the adapter accepts the duplicates.
        val more = list.adapter().items.take(2)
        list.adapter().addItems(more)
        list.adapter().addItems(1, more)
        // Appending two items to three reports (3, 2); inserting two at index 1 reports (1, 2).
        assertEquals(listOf(3 to 2, 1 to 2), inserted)
    }

    @Test
    fun choosingAFreeNodeSwitchesTheMainScreensNode() {
        val list = openList()
        waitFor { list.adapter().itemCount == 3 }
        // Row 2 is Germany, a free node. Choosing it finishes the list and updates the fragment's
        // profile and the main screen's label.
        list.rows()[2].performClick()
        assertTrue(list.isFinishing)
        assertEquals("Germany", ProfilesFragment.instance!!.currentProfile!!.name)
        assertEquals("Germany", main.findViewById<TextView>(R.id.tv_profile_name).text.toString())
        // serverId is taken from the node id, 3 for the third node.
        assertEquals(3, ProfilesFragment.instance!!.currentProfile!!.serverId)
    }

    @Test
    fun aVipNodeAsksAFreeUserToGoPremium() {
        val list = openList()
        waitFor { list.adapter().itemCount == 3 }
        list.rows()[1].performClick()
        // For a free user, a VIP node keeps the list open and starts the purchase page; the
        // current node is unchanged.
        assertFalse(list.isFinishing)
        assertEquals(PayPayActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        assertEquals("United States", ProfilesFragment.instance!!.currentProfile!!.name)
    }

    @Test
    fun aVipUserMayChooseAVipNode() {
        // Marks the stored account VIP in place, after registration and before the list opens.
        val list = openList { UserManager.getInstance().userInfo!!.shadowsocks.isvip = true }
        waitFor { list.adapter().itemCount == 3 }
        list.rows()[1].performClick()
        assertTrue(list.isFinishing)
        assertEquals("Japan", ProfilesFragment.instance!!.currentProfile!!.name)
    }

    @Test
    fun aRequestTheServerRefusesToastsItsMessage() {
        // Replaces the token so the server refuses the request. Its message becomes the toast and
        // no rows load.
        val list = openList { UserManager.getInstance().updateUserManager(UserManager.getInstance().userInfo!!.copy(token = "stale")) }
        waitFor { toastText() == "please log in again" }
        assertEquals(0, list.adapter().itemCount)
    }

    @Test
    fun aFailedListRequestEndsTheLoadingAndToasts() {
        // With the server stopped, the request fails to connect; the loading dialog must be
        // dismissed as well.
        val list = openList { server.stop() }
        waitFor { toastText()?.contains("Failed to connect") == true }
        assertEquals(0, list.adapter().itemCount)
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing)
    }
}
