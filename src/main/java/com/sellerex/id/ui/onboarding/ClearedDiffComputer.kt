/*
 * Computes a DiffUtil result that takes the given old rows to no rows (null new rows). It packages
 * the old rows, the null new rows and the diff together so that a consumer can check and apply
 * them.
 */
package com.sellerex.id.ui.onboarding

import androidx.recyclerview.widget.DiffUtil
import com.sellerex.id.util.RowDiffCallback
import com.sellerex.id.util.RowDiffUtilResult
import com.sellerex.id.util.RowItem

internal class ClearedDiffComputer(private val oldRows: List<RowItem>?) : Function0<RowDiffUtilResult> {

    public override fun invoke(): RowDiffUtilResult {
            val newRows: List<RowItem>? = null
            val diffUtilResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(RowDiffCallback.create(oldRows, newRows))
            return RowDiffUtilResult(oldRows, newRows, diffUtilResult)
        }
}
