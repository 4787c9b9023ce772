/*
 * A separator row whose only data is its layout id, list_item_divider by default; two dividers are
 * the same item when their layouts match, and their contents always count as equal.
 */
package com.sellerex.id.util

import androidx.annotation.LayoutRes
import com.sellerex.id.R

class DividerRow(@LayoutRes override val viewType: Int) : RowItem {
    constructor() : this(R.layout.list_item_divider)

    override fun isSameItem(other: RowItem) = other.viewType == viewType

    override fun hasSameContents(other: RowItem) = true

    override fun toString(): String {
        return "DividerRow(viewType=$viewType)"
    }

    /**
     * Consistent with equals, since both depend only on viewType.
     */
    override fun hashCode(): Int {
        return viewType
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is DividerRow && viewType == other.viewType)
    }
}
