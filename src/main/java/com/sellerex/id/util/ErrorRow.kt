/*
 * List row that shows one NormalizedError with the error item layout.
 */
package com.sellerex.id.util

import com.sellerex.id.R

class ErrorRow(val error: NormalizedError) : RowItem {

    override val viewType: Int = R.layout.list_item_error

    /**
     * Any two error rows count as the same item, so only hasSameContents, which compares the
     * errors, tells them apart.
     */
    override fun isSameItem(other: RowItem): Boolean = other is ErrorRow

    override fun hasSameContents(other: RowItem): Boolean =
        other is ErrorRow && error == other.error

    override fun equals(other: Any?): Boolean =
        this === other || (other is ErrorRow && error == other.error)

    override fun hashCode(): Int = error.hashCode()

    override fun toString(): String = "ErrorRow(error=$error)"
}
