/*
 * Error callback for rejecting one friend request. It asks the RelationshipService cache to undo
 * the reject for that scid.
 */
package com.sellerex.id.util

internal class RejectRollbackHandler(
        private val service: RelationshipService,
        private val scid: String
) : (Exception) -> Unit {

    override fun invoke(error: Exception) {
        // Any error rolls back the pending reject for this single scid, whatever the error type.
        service.dispatchAction(RelationshipService.CacheUpdateBase.RollBackRejectRequests(listOf(scid)))
    }
}
