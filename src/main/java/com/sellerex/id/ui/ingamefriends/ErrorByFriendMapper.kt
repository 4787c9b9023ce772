/*
 * Turns one exception into a map giving that same error to every friend's scid.
 */
package com.sellerex.id.ui.ingamefriends

internal class ErrorByFriendMapper(
        private val friends: List<FriendItem>
) : (Exception) -> Map<String, Exception> {
    override fun invoke(error: Exception) = friends.associate { friend -> friend.scid to error }
}
