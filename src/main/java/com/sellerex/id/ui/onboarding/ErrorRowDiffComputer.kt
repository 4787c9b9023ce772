/*
 * Computes the change from the current rows to a single error row for the given error. The result
 * is packaged, as a no-argument function, together with the old and new lists.
 */
package com.sellerex.id.ui.onboarding

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.ErrorRow
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem

internal class ErrorRowDiffComputer(private val error: NormalizedError,
                                 private val oldRows: List<RowItem>?) : Function0<RowDiffUtilResult> {

    /**
     * Replaces every row with one error row. The result keeps oldRows, so a stale result can be
     * detected and dropped.
     */
    public override fun invoke(): RowDiffUtilResult {
            val newRows: List<RowItem> = listOf(ErrorRow(error))
            // oldRows is passed on as given, null included. RowDiffCallback compares it against
            // the one-row list, and DiffUtil turns that comparison into the update steps.
            val diffUtilResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, newRows))
            return RowDiffUtilResult(oldRows, newRows, diffUtilResult)
        }
}
