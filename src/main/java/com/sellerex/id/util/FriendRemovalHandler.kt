/*
 * Success callback that ignores its Boolean, drops scid from the service cache, removes it from
 * friendsObserver when one is set, and marks it Strangers.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdRelationshipStatus

internal class FriendRemovalHandler(
        private val service: RelationshipService,
        private val scid: String
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        service.dispatchAction(RelationshipService.CacheUpdateBase.Remove(scid))
        service.friendsObserver?.removeFriend(scid)
        service.updateRelationships(listOf(scid), IdRelationshipStatus.Strangers)
    }
}
