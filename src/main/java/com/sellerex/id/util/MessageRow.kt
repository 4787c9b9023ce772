/*
 * A list row showing one message, told apart only by messageKey.
 */
package com.sellerex.id.util

import com.sellerex.id.R

internal data class MessageRow(val messageKey: String) : RowItem {
    override val viewType: Int = R.layout.list_item_message

    /**
     * Any two message rows count as the same item, so a new key shows up as changed contents of
     * that row.
     */
    override fun isSameItem(other: RowItem) = other is MessageRow

    override fun hasSameContents(other: RowItem) = other is MessageRow && messageKey == other.messageKey
}
