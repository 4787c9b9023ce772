/*
 * Success callback that ignores its Boolean, removes scid from the service cache and reports that
 * scid as Strangers.
 */
package com.sellerex.id.util

import com.sellerex.id.model.IdRelationshipStatus

internal class StrangersOnSuccessHandler(
        private val service: RelationshipService,
        private val scid: String
) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        service.dispatchAction(RelationshipService.CacheUpdateBase.Remove(scid))
        service.updateRelationships(listOf(scid), IdRelationshipStatus.Strangers)
    }
}
