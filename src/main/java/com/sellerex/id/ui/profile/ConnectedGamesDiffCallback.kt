/*
 * Compares two row lists for RecyclerView diffing, treating rows at the same index as the same
 * item; contents match only if the row's own check and the base check agree.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowItem

/**
 * Null lists are diffed as empty lists.
 */
internal class ConnectedGamesDiffCallback(oldRows: List<RowItem>?, newRows: List<RowItem>?) : RowDiffCallback(oldRows ?: listOf(), newRows ?: listOf()) {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldRows[oldItemPosition]
        val newItem = newRows[newItemPosition]
        return oldItem.hasSameContents(newItem) && super.areContentsTheSame(oldItemPosition, newItemPosition)
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItemPosition == newItemPosition
    }

}
