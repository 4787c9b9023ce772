package com.sellerex.id.util

import com.sellerex.id.SupercellId
import com.sellerex.id.api.FriendsExtractor
import com.sellerex.id.api.IdFriendsParserRef
import com.sellerex.id.api.ResponseDataRef5
import com.sellerex.id.model.IdFriends

internal class FetchFriendsAction(private val store: FriendsManager) : (String) -> Any {

    /**
     * The string argument is ignored; the request is returned so the caller can keep or chain it.
     */
    override fun invoke(ignored: String): Any {
        store.dispatchAction(FriendsManager.CacheUpdateBase.ClearError)

        // Stamped when the request starts, not when it succeeds, so a failed fetch still counts as
        // the last refresh.
        store.lastRefreshMillis = System.currentTimeMillis()

        val api = SupercellId.sharedServices.socialApi
        val request = api.post("/api/friends.list")
            .then(ResponseDataRef5(api))
            .then(FriendsExtractor)
            .then(IdFriendsParserRef(IdFriends))

        request
            .onSuccess { friends: IdFriends ->
                store.dispatchAction(FriendsManager.CacheUpdateBase.ResetFriends(friends))

                SupercellId.sharedServices.analytics.trackFriendCount(friends.receivedInvites.size)

                // Runs only after ResetFriends has been dispatched with the new list.
                store.friendsCache.friends.clear()
            }
            .onFail(FriendsFailureHandler(this))

        return request
    }
}
