/*
 * Bundles the old and new row lists with the DiffUtil result computed between them.
 */
package com.sellerex.id.util

import androidx.recyclerview.widget.DiffUtil

internal data class RowDiffUtilResult(val oldRows: List<RowItem>?, val newRows: List<RowItem>?,
                                      val result: DiffUtil.DiffResult)
