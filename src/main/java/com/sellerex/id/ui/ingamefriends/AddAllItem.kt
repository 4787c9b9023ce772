/*
 * Row model for the header of the in-game friends list, drawn with the add-all layout.
 */
package com.sellerex.id.ui.ingamefriends

import com.sellerex.id.R
import com.sellerex.id.util.RowItem

/**
 * The first row of the in-game friends list: how many friends can be added, with the add-all
 * button, or whether all were added when none are left.
 */
internal data class AddAllItem(val count: Int, val allAdded: Boolean) : RowItem {
    override val viewType: Int get() = R.layout.fragment_ingame_friends_list_item_add_all

    /**
     * Only one header row exists, so any two AddAllItems match, and a new count redraws that row
     * in place.
     */
    override fun isSameItem(other: RowItem) = other is AddAllItem

    override fun hasSameContents(other: RowItem) = other == this
}
