/*
 * Listener on the friends store for the invite-to-play screen. The invites it builds go to
 * submitFriends, and errors go to submitError.
 */
package com.sellerex.id.ui.ingameinvite

import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError

/**
 * Turns the friends store into the list: the friends who are online, each keeping the "Invited"
 * state its row already had. No value yet keeps the progress bar; an error shows the error row.
 */
internal class InviteResultListener(private val fragment: IngameInviteToPlayFragment) :
    (Either<IdFriends, NormalizedError>?) -> Unit {
    override fun invoke(result: Either<IdFriends, NormalizedError>?) {
        val friends = result?.left
        if (friends != null) {
            // The Invited state survives a store update: accountIds already marked sent in the
            // current rows are kept. A friend who is no longer in the store drops out.
            val sent = IngameInviteToPlayFragment.getFriends(fragment).orEmpty()
                .filterIsInstance(FriendInvite::class.java).filter { it.inviteSent }.map { it.accountId }.toSet()
            // A null presence counts as offline here.
            val invites = friends.friends.filter { it.presence != null }
                .map { FriendInvite(it).copy(inviteSent = it.scid in sent) }
            IngameInviteToPlayFragment.submitFriends(fragment, invites)
        } else {
            result?.right?.let { IngameInviteToPlayFragment.submitError(fragment, it) }
        }
    }
}
