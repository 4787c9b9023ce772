/*
 * Singleton add-friend row: it matches only itself, always has the same contents, and uses its
 * layout resource as view type.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.util.RowItem

internal object FriendAddItem : RowItem {
    private val layoutRes = R.layout.fragment_profile_list_item_friend_add

    override fun isSameItem(other: RowItem): Boolean {
        return other == this
    }

    override fun hasSameContents(other: RowItem): Boolean {
        return true
    }

    override val viewType get() = layoutRes
}
