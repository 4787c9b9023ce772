/*
 * Sends one profile update that turns incoming friend requests on or off. Because it is a function
 * object returning the pending result, the request is made only when it is invoked.
 */
package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSetProfileResponse
import kotlinx.coroutines.Deferred

internal class ReceiveRequestsUpdater(
    private val enabled: Boolean
) : () -> Deferred<IdSetProfileResponse> {

    override fun invoke(): Deferred<IdSetProfileResponse> {
        // The flag is inverted: receiving requests (enabled true) sends
        // blockIncomingFriendRequests = false.
        return SupercellId.sharedServices.profile.updateProfile(blockIncomingFriendRequests = !enabled)
    }
}
