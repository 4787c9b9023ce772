/*
 * Function object that spreads one failure of a batch friend request to every friend in the batch,
 * keyed by scid.
 */
package com.sellerex.id.ui.ingamefriends

internal class SentRequestErrorByFriendMapper(
        private val friends: List<FriendItem>
) : (Exception) -> Map<String, Exception> {
    /**
     * Maps each friend's accountId to the one shared error. Repeated ids keep one entry.
     */
    override fun invoke(error: Exception) = friends.associate { friend -> friend.scid to error }
}
