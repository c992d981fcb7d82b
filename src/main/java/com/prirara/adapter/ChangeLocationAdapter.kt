/*
 * Binds a list of NodeItem entries into rows that show the name, a country flag, a selection
 * radio, a ping time and a VIP badge. A row is marked as selected when its id equals the serverId
 * of selectedInfo, so the owner has to set selectedInfo and refresh the list to move the mark. Row
 * taps are passed, with the row position, to the IItemClick helper set through setItemClickHelper.
 */
package com.prirara.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.utils.CountryIcon
import com.prirara.bean.NodeItem
import com.prirara.freemanvpn.R
import com.prirara.util.Logger
import com.prirara.util.PingUtil
import java.util.Locale

/**
 * 更换位置列表
 */
class ChangeLocationAdapter : BaseAdapter<NodeItem>() {
    /**
     * Compared against each item's id during binding; while null, no row shows as selected.
     */
    var selectedInfo: Profile? = null
    /**
     * Optional; while null, tapping a row does nothing.
     */
    private var itemClickHelper: IItemClick? = null
    fun setItemClickHelper(helper: IItemClick) {
        itemClickHelper = helper
    }

    override fun getLayoutResource(): Int = R.layout.chanage_location_item

    class ChangeLocationHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        var icon: ImageView = rootView.findViewById(R.id.iv_icon)
        var name: TextView = rootView.findViewById(R.id.tv_name)
        var select: ImageView = rootView.findViewById(R.id.rb_select)
        var rootView: ConstraintLayout = rootView.findViewById(R.id.cl_root)
        var responseTime: TextView = rootView.findViewById(R.id.tv_response_time)
        var vipIcon: ImageView = rootView.findViewById(R.id.iv_vip)
    }

    /**
     * Taken from the parent each time a view holder is created; binding does not read it.
     */
    private var context: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(layoutResource, parent, false)
        return ChangeLocationHolder(view)
    }

    override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
        val holder = holder1 as ChangeLocationHolder

        val name = items[position].name
        holder.name.setText(name)
        val countryIconMap = CountryIcon.countryIconMap
        // The country code is lowercased with the device locale before the lookup, e.g. info "US"
        // becomes "us"; if no icon is mapped, the image view is left unchanged.
        val countryCode = items[position].getInfo().toLowerCase(Locale.getDefault())
        val icon = countryIconMap[countryCode]
        if (icon != null)
            holder.icon.setImageResource(icon)

        if (null != selectedInfo && selectedInfo!!.serverId == items[position].id
        ) {
            holder.select.setImageResource(R.mipmap.radio_selected)
        } else {
            holder.select.setImageResource(R.mipmap.radio_unselect)
        }

        // The position captured at bind time is the value passed to onItemClick.
        holder.rootView.setOnClickListener { v: View? ->
            if (itemClickHelper != null) {
                itemClickHelper!!.onItemClick(position)
            }
        }

        Logger.d("PingUtil"," responseTime = "+items[position].responseTime)
        // Response times below 1 show empty text, values at or above PingUtil.PING_TIMEOUT show "
        // (time_out) ", and anything else is shown in milliseconds, e.g. 85 becomes " (85 ms) ".
        if (items[position].responseTime < 1) {
            holder.responseTime.text = ""
        } else {
            if (items[position].responseTime>=PingUtil.PING_TIMEOUT) {
                holder.responseTime.text = " (time_out) "
            } else
                holder.responseTime.text = " (" + items[position].responseTime + " ms) "
            holder.responseTime.visibility = View.VISIBLE
        }

        // Only is_vip equal to 1 shows the badge; any other value hides it.
        if (items[position].is_vip == 1) {
            holder.vipIcon.visibility = View.VISIBLE
        } else {
            holder.vipIcon.visibility = View.GONE
        }
    }

    /**
     * Callback contract for the list's owner; onItemClick receives the position of the tapped row.
     */
    interface IItemClick {
        fun onItemClick(position: Int)
        fun onUpdateResponseTime(pos: Int, nodeItem: NodeItem)
    }
}
