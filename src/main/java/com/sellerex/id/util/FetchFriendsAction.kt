/*
 * Refreshes the friends list. Each call clears the stored error, records the refresh time, posts
 * to the friends endpoint and parses the reply into IdFriends. On success it resets the store to
 * that list and logs the received-invite count; on failure it stores the error. Both paths empty
 * getFriendsCache's cache.
 */
package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.api.FriendsExtractor
import com.sellerex.id.api.IdFriendsParserRef
import com.sellerex.id.api.FriendsListResponseDataRef
import com.sellerex.id.model.IdFriends
import kotlinx.coroutines.Deferred

internal class FetchFriendsAction(private val store: RelationshipService) : (String) -> Deferred<IdFriends> {

    /**
     * The string argument is never read, so every call makes the same request.
     */
    override fun invoke(ignored: String): Deferred<IdFriends> {
        store.dispatchAction(RelationshipService.CacheUpdateBase.ClearError)

        store.lastRefreshMillis = System.currentTimeMillis()

        val api = SupercellId.sharedServices.socialApi
        val request = api.post("/api/friends.list")
            .then(FriendsListResponseDataRef(api))
            .then(FriendsExtractor)
            .then(IdFriendsParserRef(IdFriends))

        request
            .successWith { friends: IdFriends ->
                store.dispatchAction(RelationshipService.CacheUpdateBase.ResetTo(friends))

                SupercellId.sharedServices.analytics.trackEvent("Friends", "Received requests", value = friends.receivedInvites.size.toLong())

                // Runs only after ResetTo has been dispatched with the new list.
                store.getFriendsCache.cache.clear()
            }
            .failWith {
                store.dispatchAction(RelationshipService.CacheUpdateBase.SetError(NormalizedError.fromException(it)))
                // A failed request is not kept either, so the next read asks the server again.
                store.getFriendsCache.cache.clear()
            }

        // The caller gets the same Deferred the callbacks are attached to.
        return request
    }
}
