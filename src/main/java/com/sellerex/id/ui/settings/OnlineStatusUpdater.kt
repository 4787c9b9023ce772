package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId

internal class OnlineStatusUpdater(
    private val enabled: Boolean
) : () -> Any? {
    override fun invoke(): Any? {
        // The switch means online, while the server stores forced offline, so the value is
        // inverted.
        return SupercellId.sharedServices.persistentAccountStorage.updateProfile(forcedOfflineStatus = enabled.not())
    }
}
