package com.sellerex.id.ui.settings

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.view.Switch

/**
 * Failure path for the friend-request switch. With no stored profile the comparison is false, so
 * the switch turns off. Once the settings view is gone, only the error is shown.
 */
internal class ReceiveRequestsErrorHandler(
    private val owner: GeneralSettingsFragment
) : (Exception) -> Unit {
    override fun invoke(throwable: Exception) {
        owner.toMainActivity()?.showError(throwable)

        // Revert the switch to the setting the server last reported
        val realFriendRequestStatus = SupercellId.sharedServices.profile.value?.serverProfile?.blockIncomingFriendRequests == false
        owner.view?.findViewById<Switch>(R.id.receiveFriendRequestsSwitch)?.isChecked = realFriendRequestStatus
    }
}
