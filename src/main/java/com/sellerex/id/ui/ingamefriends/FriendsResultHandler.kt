/*
 * Combines per-friend error maps from several updates and shows one message on the main activity.
 * It then hands the failed friends back to the fragment so they can be restored.
 */
package com.sellerex.id.ui.ingamefriends

import com.sellerex.id.ui.UiUtils

/**
 * Merges per-friend errors from all updates. Friends named in any error are handed back to the
 * fragment through restoreFriends.
 */
internal class FriendsResultHandler(
        private val friends: List<FriendItem>
) : (IngameFriendsFragment, List<Map<String, Exception>>) -> Unit {
    override fun invoke(ingameFriendsFragment: IngameFriendsFragment, updates: List<Map<String, Exception>>) {
        // Insertion order makes values.last() the error of the last new scid added. A repeated
        // scid keeps its first position but takes the later error.
        val errors = LinkedHashMap<String, Exception>()
        updates.forEach { errors.putAll(it) }

        if (errors.isNotEmpty()) {
            val errorKey = errors.entries.firstOrNull { (_, error) ->
                when (error.message) {
                    "friend_request_blocked", "friend_limit_exceeded_on_create",
                    "friend_request_inbox_full" -> true
                    else -> false
                }
            }

            // If any error carries one of the three listed messages, one general localized notice
            // replaces the specific error.
            if (errorKey != null) {
                UiUtils.toMainActivity(ingameFriendsFragment)?.showErrorMessage("cannot_add_all_ingame_friends")
            } else {
                UiUtils.toMainActivity(ingameFriendsFragment)?.showError(errors.values.last())
            }

            // Filtering the constructor list keeps its order. Scids that appear in errors but not
            // in friends are dropped.
            val failedFriends = friends.filter { it.scid in errors }
            IngameFriendsFragment.restoreFriends(ingameFriendsFragment, failedFriends)
        }
    }
}
