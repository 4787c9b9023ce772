/*
 * Produces a diff from the given rows to no rows. It keeps both lists beside the DiffUtil result
 * so the receiver can check they are still current.
 */
package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem

internal class DiffCalculator(private val rows: List<RowItem>?) : () -> RowDiffUtilResult {

    override fun invoke(): RowDiffUtilResult {
        val oldRows = rows
        val newRows: List<RowItem>? = null

        return RowDiffUtilResult(oldRows, newRows, DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, newRows)))
    }

}
