/*
 * Starts a profile update for the online-status switch with the value inverted: enabled true sends
 * forcedOfflineStatus false, and the reverse.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSetProfileResponse
import kotlinx.coroutines.Deferred

internal class OnlineStatusUpdater(
    private val enabled: Boolean
) : () -> Deferred<IdSetProfileResponse> {
    override fun invoke(): Deferred<IdSetProfileResponse> {
        return SupercellId.sharedServices.profile.updateProfile(forcedOfflineStatus = enabled.not())
    }
}
