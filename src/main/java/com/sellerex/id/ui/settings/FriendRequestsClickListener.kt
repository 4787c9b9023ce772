/*
 * Click handler for the receive-friend-requests switch.
 */
package com.sellerex.id.ui.settings

import android.view.View

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.Switch

internal class FriendRequestsClickListener(private val fragment: GeneralSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Reads the switch state after the click has toggled it, logs it as 1 or 0 with the
        // analytics event, and hands it to the fragment's debounced updater, which sends nothing
        // once the view is gone.
        val receiveRequests = fragment.requireView().findViewById<Switch>(R.id.receiveFriendRequestsSwitch).isChecked
        SupercellId.sharedServices.analytics.trackEvent("Settings", "click", "Receive friend requests", if (receiveRequests) 1L else 0L)
        GeneralSettingsFragment.setFriendRequestsDebounced(fragment, receiveRequests)
    }
}
