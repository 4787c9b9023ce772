package com.sellerex.id.ui.settings

import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.toMainActivity
import com.sellerex.id.view.Switch

/**
 * Failure path for the online-status switch. With no stored profile the comparison is false, so
 * the switch turns off. Once the settings view is gone, only the error is shown.
 */
internal class OnlineStatusErrorHandler(
    private val owner: GeneralSettingsFragment
) : (Exception) -> Unit {
    override fun invoke(throwable: Exception) {
        owner.toMainActivity()?.showError(throwable)

        // Revert the switch to the status the server last reported
        val realOnlineStatus = SupercellId.sharedServices.profile.value?.serverProfile?.forcedOfflineStatus == false
        owner.view?.findViewById<Switch>(R.id.onlineStatusSwitch)?.isChecked = realOnlineStatus
    }
}
