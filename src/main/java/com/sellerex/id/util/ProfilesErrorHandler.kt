/*
 * Error callback for accepting friend requests from several scids in one call. It reports the
 * whole batch to the RelationshipService cache as not accepted.
 */
package com.sellerex.id.util

/**
 * A failed request accepts none of the scids, so all of them go back to the received invites.
 */
internal class ProfilesErrorHandler(
        private val service: RelationshipService,
        private val scids: List<String>
) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        service.dispatchAction(RelationshipService.CacheUpdateBase.AcceptRequests(emptyList(), scids))
    }
}
