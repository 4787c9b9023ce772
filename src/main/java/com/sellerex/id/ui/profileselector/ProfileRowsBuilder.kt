/*
 * Builds the full row list from loaded profiles as a header, one row per profile in order, then a
 * footer, and diffs it against the previous rows.
 */
package com.sellerex.id.ui.profileselector

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.model.IdAccountProfile
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem

internal class ProfileRowsBuilder(private val profiles: List<IdAccountProfile>,
                                 private val oldRows: List<RowItem>?) : () -> RowDiffUtilResult {
    override fun invoke(): RowDiffUtilResult {
        // build combined list
        val newRows: MutableList<RowItem> = mutableListOf(ListHeader)
        // With no profiles, the list still holds the header and footer, which makes two rows.
        newRows.addAll(profiles.map { ProfileRow(it) })
        newRows.add(ListFooter)

        val diffResult = DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, newRows))
        return RowDiffUtilResult(
            oldRows,
            newRows,
            diffResult
        )
    }
}
