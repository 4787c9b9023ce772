/*
 * Converts the loaded friend info records into the fragment's FriendRow entries, keeping list
 * order. It copies scid, name, avatar image, username and relationship field by field, then hands
 * the new list to onFriendsLoaded.
 */
package com.sellerex.id.ui.onboarding

import com.sellerex.id.model.IdIngameFriendInfo
import com.sellerex.id.ui.onboarding.OnboardingInviteFriendsFragment.FriendRow

internal class FriendsListUpdater(private val fragment: OnboardingInviteFriendsFragment) : Function1<List<IdIngameFriendInfo>, Unit> {
    override fun invoke(friends: List<IdIngameFriendInfo>) {
        val mapped = friends.map { f: IdIngameFriendInfo ->
                FriendRow(
                        f.scid,
                        f.name,
                        f.avatarImage,
                        f.username,
                        f.relationship
                )
            }
        fragment.onFriendsLoaded(mapped)
    }
}
