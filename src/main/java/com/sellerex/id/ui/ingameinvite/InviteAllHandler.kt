/*
 * Error handlers for invite requests: one takes a set of friends, and InviteClickHandler covers a
 * single friend by delegating to it. Both do the same reset and show the error.
 */
package com.sellerex.id.ui.ingameinvite

import com.sellerex.id.ui.toMainActivity

/**
 * A failed invite shows the error and turns the rows of the given friends back to "Invite", so
 * they can be invited again.
 */
internal class InviteAllHandler(private val accountIds: Set<String>) : (IngameInviteToPlayFragment, Exception) -> Unit {
    override fun invoke(fragment: IngameInviteToPlayFragment, error: Exception) {
        // The filter drops header and error rows. With no current rows nothing is resubmitted, but
        // the error is still shown.
        IngameInviteToPlayFragment.getFriends(fragment)?.filterIsInstance(FriendInvite::class.java)
            ?.map { if (it.accountId in accountIds) it.copy(inviteSent = false) else it }
            ?.also { IngameInviteToPlayFragment.submitFriends(fragment, it) }
        fragment.toMainActivity()?.showError(error)
    }
}

internal class InviteClickHandler(friend: FriendInvite) :
    (IngameInviteToPlayFragment, Exception) -> Unit by InviteAllHandler(setOf(friend.accountId))
