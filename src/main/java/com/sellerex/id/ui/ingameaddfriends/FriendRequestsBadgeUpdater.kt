/*
 * Shows the number of received friend invites in the fragment's request badge each time a friends
 * result is delivered, and hides the badge when that number is zero.
 */
package com.sellerex.id.ui.ingameaddfriends

import android.view.View
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.Either
import com.sellerex.id.util.NormalizedError

internal class FriendRequestsBadgeUpdater(private val fragment: IngameAddFriendsFragment) :
    (Either<IdFriends, NormalizedError>?) -> Unit {

    override fun invoke(idFriendsResult: Either<IdFriends, NormalizedError>?) {
        // A null result, an error result or a missing invite list all count as zero.
        val receivedInvitesCount = idFriendsResult?.left?.receivedInvites?.size ?: 0

        fragment.view?.findViewById<TextView>(R.id.friend_requests_notification)?.also {
            it.visibility = if (receivedInvitesCount <= 0) View.GONE else View.VISIBLE
            it.text = receivedInvitesCount.toString()
        }
    }
}
