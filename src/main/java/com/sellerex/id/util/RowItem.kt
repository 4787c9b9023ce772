/*
 * Contract for list rows: identity and contents drive diffing, and viewType picks the inflated
 * layout.
 */
package com.sellerex.id.util

interface RowItem {
    fun isSameItem(other: RowItem): Boolean
    fun hasSameContents(other: RowItem): Boolean
    val viewType: Int
}
