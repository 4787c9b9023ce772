/*
 * Updates the add-friends badge with the number of in-game friends that are neither seen nor
 * already friends. A plus sign shows instead when that number is zero.
 */
package com.sellerex.id.ui.profile

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriendInfo

internal val FriendsBadgeUpdater : (ProfileFragment, List<String>) -> Unit = updateFriendsBadge@{ fragment: ProfileFragment, ingameFriends: List<String> ->
    if (!fragment.isAdded) {
        return@updateFriendsBadge
    }

    val currentFriends = HashSet(ingameFriends)
    // A null client state counts as nothing seen, so all current in-game friends stay candidates.
    val seenFriends = SupercellId.sharedServices.clientState.value?.seenInGameFriends ?: HashSet()
    // Example: in-game ["a", "b", "c"] with seen {"a"} leaves {"b", "c"}. If "b" is already a
    // friend, the badge shows 1.
    val unseenActiveFriends = currentFriends.minus(seenFriends)

    val friendsResponse = SupercellId.sharedServices.friends.value?.left
    // When friends data is absent, no ids are removed.
    val allFriendIds = friendsResponse?.friends?.map(IdFriendInfo::scid) ?: emptyList()

    val newUnseenFriends: Set<String> = unseenActiveFriends.minus(allFriendIds).toSet()

    val view = fragment.view

    val addFriendsButtonPlusSign = view?.findViewById<ImageView>(R.id.addFriendsButtonPlusSign)
    // The plus sign and the count badge are shown exclusively of each other.
    addFriendsButtonPlusSign?.visibility = if (newUnseenFriends.size > 0) View.GONE else View.VISIBLE

    val addFriendsButtonNotification = view?.findViewById<TextView>(R.id.addFriendsButtonNotification)
    addFriendsButtonNotification?.visibility = if (newUnseenFriends.size > 0) View.VISIBLE else View.GONE
    addFriendsButtonNotification?.text = newUnseenFriends.size.toString()
}
