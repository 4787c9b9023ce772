/*
 * Replaces the current rows with a single error row. When invoked, it diffs the old rows, which
 * may be null, against that one-row list and returns both lists with the DiffUtil result.
 */
package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem

internal class ErrorRowsDiffTask(
    private val error: NormalizedError,
    private val rows: List<RowItem>?
) : () -> RowDiffUtilResult {

    override fun invoke(): RowDiffUtilResult {
        val newRows = listOf(ErrorRow(error))
        return RowDiffUtilResult(
            rows,
            newRows,
            DiffUtil.calculateDiff(RowDiffCallback.create(rows, newRows))
        )
    }
}
