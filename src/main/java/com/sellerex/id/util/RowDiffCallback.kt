/*
 * Tells DiffUtil how two RowItem lists differ using each row's own identity and content checks.
 * Contents count as equal only if corner rounding also matches, so a row whose neighbour becomes
 * or stops being a divider is rebound.
 */
package com.sellerex.id.util

import androidx.recyclerview.widget.DiffUtil

open class RowDiffCallback(protected val oldRows: List<RowItem>,
                           protected val newRows: List<RowItem>) : DiffUtil.Callback() {

    companion object {
        fun create(oldRows: List<RowItem>?, newRows: List<RowItem>?): RowDiffCallback {
            // Null lists are treated as empty, so a first load diffs against nothing.
            return RowDiffCallback(oldRows ?: emptyList(), newRows ?: emptyList())
        }
    }

    final override fun getOldListSize(): Int {
        return oldRows.size
    }

    final override fun getNewListSize(): Int {
        return newRows.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldRows[oldItemPosition].isSameItem(newRows[newItemPosition])
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldRows[oldItemPosition].hasSameContents(newRows[newItemPosition]) &&
                areRowDecorationsSame(oldItemPosition, newItemPosition)
    }

    /**
     * Old [A, B] to new [A, Divider, B]: B rounds its top at old index 1 but not at new index 2,
     * so it is rebound.
     */
    protected open fun areRowDecorationsSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldRows.roundTopCorners(oldItemPosition) == newRows.roundTopCorners(newItemPosition) &&
                oldRows.roundBottomCorners(oldItemPosition) == newRows.roundBottomCorners(newItemPosition)
    }
}
