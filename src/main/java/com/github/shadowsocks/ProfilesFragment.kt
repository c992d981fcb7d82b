/*
 * Holds the node the main screen connects with. It loads the profile saved in DataStore when its
 * view is created, replaces it when switchProfile is called, and draws the name and flag.
 * MainActivity and the tests reach it through instance, which is set only while its view exists.
 */
package com.github.shadowsocks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.utils.CountryIcon
import com.prirara.activity.ChangeLocationActivity
import com.prirara.activity.PayPayActivity
import com.prirara.bean.NodeItem
import com.prirara.freemanvpn.R
import java.util.Locale

/**
 * Shows the selected node on the main screen; tapping it opens the node list.
 */
class ProfilesFragment : Fragment(R.layout.fragment_profiles) {
    var currentProfile: Profile? = null
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        instance = this
        // A null result leaves the node unset, so MainActivity's connect button opens the node
        // list.
        currentProfile = ProfileManager.getProfile(DataStore.profileId)
        view.setOnClickListener { startActivity(Intent(requireContext(), ChangeLocationActivity::class.java)) }
        showProfile()
    }

    /**
     * Stores the node as a profile and selects it.
     */
    fun switchProfile(nodeItem: NodeItem) {
        // Each call creates a new profile, even for a node chosen before; the new id becomes the
        // saved selection.
        val profile = ProfileManager.createProfile(Profile(name = nodeItem.name, country = nodeItem.getInfo(), serverId = nodeItem.id))
        DataStore.profileId = profile.id
        currentProfile = profile
        showProfile()
    }

    fun onPremiumClick(context: Context) {
        context.startActivity(Intent(context, PayPayActivity::class.java))
    }

    private fun showProfile() {
        // Before onViewCreated or after onDestroyView there is no view, so nothing is drawn,
        // though currentProfile still changes.
        val view = view ?: return
        view.findViewById<TextView>(R.id.tv_profile_name).text = currentProfile?.name ?: getString(R.string.select_location)
        // Country codes are lowercased to match the map keys, for example "US" becomes "us". An
        // unknown code leaves the previous icon in place.
        CountryIcon.countryIconMap[currentProfile?.country?.lowercase(Locale.getDefault())]?.let {
            view.findViewById<ImageView>(R.id.iv_profile_icon).setImageResource(it)
        }
    }

    override fun onDestroyView() {
        if (instance == this) instance = null
        super.onDestroyView()
    }

    companion object {
        var instance: ProfilesFragment? = null
    }
}
