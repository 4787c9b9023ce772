/*
 * Singleton header row placed before the pending-invites section; it matches only itself and its
 * contents never count as changed.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.util.RowItem

object FriendPendingHeaderRow : RowItem {
    override val viewType: Int get() = R.layout.fragment_profile_list_item_friend_pending_header

    override fun isSameItem(other: RowItem): Boolean = other == this
    override fun hasSameContents(other: RowItem): Boolean = true
}
