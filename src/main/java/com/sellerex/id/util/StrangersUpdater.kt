/*
 * Success callback that ignores its Boolean, removes scid from the service cache, lowers the
 * received invite badge count by one, and marks the scid Strangers.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus

internal class StrangersUpdater(
        private val service: RelationshipService,
        private val scid: String
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        service.dispatchAction(RelationshipService.CacheUpdateBase.Remove(scid))
        SupercellId.sharedServices.notificationBadge.addReceivedInvites(-1)
        service.updateRelationships(listOf(scid), IdRelationshipStatus.Strangers)
    }
}
