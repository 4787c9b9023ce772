/*
 * Builds the friends list rows from an IdFriends snapshot and diffs them against the previous
 * rows. Connected friends and sent invites each become a sorted section with dividers, and the
 * sections are joined with the pending header.
 */
package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdFriends
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem

internal class ProfileRowsDiffFactory(
    val friends: IdFriends,
    val oldRows: List<RowItem>?
) : () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        // Stable sorts run in sequence, so the last pass decides and earlier passes only break its
        // ties: connected rows come first, then rows ordered by name.
        val connectedFriendRows = friends.friends
            .map(::ProfileRow)
            .sortedWith(CollatorConnectedNameComparator(SupercellId.sharedServices.config.collator))
            .sortedWith(NaturalNameComparator)
            .sortedWith(ConnectedStateComparator)
        
        val pendingFriendRows = friends.sentInvites
            .map(::ProfileRow)
            .sortedWith(CollatorPendingNameComparator(SupercellId.sharedServices.config.collator))
            .sortedWith(DisplayNameComparator)

        // With no connected friends, the first section is FriendAddItem alone. An empty pending
        // list is dropped, so no header appears.
        val allSections = listOf(
                if (connectedFriendRows.isEmpty()) listOf(FriendAddItem) else connectedFriendRows,
                pendingFriendRows
            )
            .filter { it.isNotEmpty() }
            .map { ProfileRowUtils.expandSections(it) }
        
        val newRows = ProfileRowUtils.interleaveSeparator(
            allSections,
            FriendPendingHeaderRow
        )

        return RowDiffUtilResult(oldRows, newRows, DiffUtil.calculateDiff(ConnectedGamesDiffCallback(oldRows, newRows)))
    }
}
