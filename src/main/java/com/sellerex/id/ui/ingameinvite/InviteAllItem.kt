/*
 * Header row model for the invite list. There is only one header, so any two InviteAllItems are
 * the same row, and a changed count or allInvited redraws it in place.
 */
package com.sellerex.id.ui.ingameinvite

import com.sellerex.id.R
import com.sellerex.id.util.RowItem

/**
 * The first row of the invite-to-play list: how many friends are online and the invite-all button,
 * disabled once every one of them is invited.
 */
internal data class InviteAllItem(val onlineCount: Int, val allInvited: Boolean) : RowItem {
    override val viewType: Int get() = R.layout.fragment_ingame_invite_to_play_list_item_invite_all

    override fun isSameItem(other: RowItem) = other is InviteAllItem

    override fun hasSameContents(other: RowItem) = other == this
}
