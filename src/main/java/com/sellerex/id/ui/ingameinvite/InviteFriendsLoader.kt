/*
 * Runs as a no-argument function. Its result carries the old rows, the new rows and the DiffUtil
 * result for the adapter to apply.
 */
package com.sellerex.id.ui.ingameinvite

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem

/**
 * Builds the rows off the main thread and diffs them against the rows shown. A list of invites
 * gets the invite-all row on top; any other list (the error row) is shown as it is.
 */
internal class InviteFriendsLoader(
    private val newFriends: List<RowItem>,
    private val oldRows: List<RowItem>?
) : () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        val invites = newFriends.filterIsInstance(FriendInvite::class.java)
        // Example: three invites, two of them sent, give InviteAllItem(3, false) followed by the
        // three. An empty list also passes the check and gives InviteAllItem(0, true), since all
        // is true on an empty list.
        val rows = if (invites.size == newFriends.size) {
            listOf(InviteAllItem(invites.size, invites.all { it.inviteSent })) + invites
        } else {
            newFriends
        }
        return RowDiffUtilResult(oldRows, rows, DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, rows)))
    }
}
