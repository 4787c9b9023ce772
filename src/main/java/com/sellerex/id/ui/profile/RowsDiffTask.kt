/*
 * When invoked, diffs the given rows against null through RowDiffCallback and returns the rows,
 * null and the DiffUtil result together.
 */
package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem

internal class RowsDiffTask(
    private val rows: List<RowItem>
) : () -> RowDiffUtilResult {

    override fun invoke(): RowDiffUtilResult {
        return RowDiffUtilResult(
            rows,
            null,
            DiffUtil.calculateDiff(RowDiffCallback.create(rows, null))
        )
    }
}
