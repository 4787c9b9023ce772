/*
 * Computes the row diff for removing one account: rows tied to that account are dropped, other
 * rows keep their order, and the old and new lists are returned with the DiffUtil result.
 */
package com.sellerex.id.ui.profileselector

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.IdAccount
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem

internal class ProfileRowDiffComputation(private val oldRows: List<RowItem>?,
                                        private val account: IdAccount) : () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        // Null old rows stay null, so the list remains in its loading state.
        val newRows: MutableList<RowItem>? =
            if (oldRows != null) {
                /**
                 * Filter out old row for the account.
                 */
                val filteredOldRows: MutableList<RowItem> = mutableListOf()

                oldRows.forEach { row ->
                    val shouldAdd = when (row) {
                        is AccountRow -> row.account != account
                        is ProfileRow -> row.profile.account != account
                        else -> true
                    }

                    if (shouldAdd) filteredOldRows.add(row)
                }

                filteredOldRows
            } else {
                null
            }

        // The old list is kept in the result so the applier can discard the diff if the rows
        // changed meanwhile.
        val diffResult = DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, newRows))

        return RowDiffUtilResult(
            oldRows,
            newRows,
            diffResult
        )
    }
}
